package com.ralvonex.ballylivetv.feature.domain.repository

import com.ralvonex.ballylivetv.feature.domain.model.ChannelPlaybackInfo

/**
 * Implementations may throw; GetAllChannelsUseCase and GetDefaultChannelUseCase wrap both calls in
 * runCatching.
 */
interface ChannelRepository {
    /** Fetches all available channels. */
    suspend fun getAllChannels(): List<ChannelPlaybackInfo>

    /**
     * Determines the default channel for non-authenticated users.
     */
    suspend fun getDefaultChannelForNonAuth(): ChannelPlaybackInfo
}
