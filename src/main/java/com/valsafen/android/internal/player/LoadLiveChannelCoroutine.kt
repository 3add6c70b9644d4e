package com.valsafen.android.internal.player

import com.valsafen.android.internal.theolive.utils.DistributionEntry

// this coroutine asks an [EndpointSelector] to find a distribution
// to match the given source and handles the selection result.
internal suspend fun TheoLiveIntegration.loadLiveChannel(entry: DistributionEntry) {
    // This suspends until the entry resolves, then selects using the current source and endpoint.
    val selectedEndpoint = endpointSelector.selectLiveEndpoint(
        entry.await(),
        currentSource, currentEndpoint
    )
    // Each result type gets its own handler. Only EndpointError goes straight to reportError.
    when (selectedEndpoint) {
        is EndpointSelectionResult.FoundEndpoint -> {
            handleChannelOnline(selectedEndpoint.endpoint, entry)
        }

        is EndpointSelectionResult.EndpointError -> {
            reportError(selectedEndpoint.exception)
        }

        is EndpointSelectionResult.ChannelNotFound -> {
            handleLiveChannelNotFound(selectedEndpoint.exception)
        }

        is EndpointSelectionResult.ChannelOffline -> {
            handleChannelOffline(entry)
        }
    }
}
