/*
 * Exposes the repository's full channel list to injected callers as a Result.
 */
package com.ralvonex.ballylivetv.feature.domain.usecase

import com.ralvonex.ballylivetv.feature.domain.model.ChannelPlaybackInfo
import com.ralvonex.ballylivetv.feature.domain.repository.ChannelRepository
import javax.inject.Inject

class GetAllChannelsUseCase @Inject constructor(
    private val repository: ChannelRepository
) {
    suspend operator fun invoke(): Result<List<ChannelPlaybackInfo>> {
        // runCatching turns any exception from the repository into a failed Result instead of
        // throwing it.
        return runCatching { repository.getAllChannels() }
    }
}
