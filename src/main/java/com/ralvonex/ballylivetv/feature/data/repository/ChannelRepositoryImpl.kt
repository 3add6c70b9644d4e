package com.ralvonex.ballylivetv.feature.data.repository

import com.ralvonex.ballylivetv.feature.data.network.ApiService
import com.ralvonex.ballylivetv.feature.data.network.dto.ChannelItemDto
import com.ralvonex.ballylivetv.feature.domain.model.ChannelPlaybackInfo
import com.ralvonex.ballylivetv.feature.domain.repository.ChannelRepository
import javax.inject.Inject

class ChannelRepositoryImpl @Inject constructor(
    private val api: ApiService,
) : ChannelRepository {

    /**
     * Tries three tiers in order, from an active "Stadium" channel to an active one to any
     * channel. Throws IllegalStateException when no channel has a playable URL.
     */
    override suspend fun getDefaultChannelForNonAuth(): ChannelPlaybackInfo {
        val channels = api.getChannels()
        // A null isActive counts as inactive.
        val activeChannels = channels.filter { it.isActive == true }

        // Prefer an active channel with a Stadium brand name first.
        val preferredStadium = activeChannels.firstNotNullOfOrNull { dto ->
            val brand = dto.brandName ?: ""
            // A null brand becomes "" and never matches. A Stadium channel without a playable URL
            // is passed over, not returned.
            if (!brand.equals("Stadium", ignoreCase = true)) null else dto.toPlaybackInfoOrNull()
        }
        if (preferredStadium != null) return preferredStadium

        // Fallback: any active channel with a playable URL.
        val anyWithUrl = activeChannels.firstNotNullOfOrNull { dto -> dto.toPlaybackInfoOrNull() }
        if (anyWithUrl != null) return anyWithUrl

        // Last fallback: any channel with a playable URL.
        return channels.firstNotNullOfOrNull { dto -> dto.toPlaybackInfoOrNull() }
            ?: error("No playable channels found (all playback URLs empty).")
    }

    /**
     * Inactive channels are kept. Channels with no playable platform are dropped, and API order is
     * preserved.
     */
    override suspend fun getAllChannels(): List<ChannelPlaybackInfo> {
        return api.getChannels()
            .mapNotNull { it.toPlaybackInfoOrNull() }
    }
}
