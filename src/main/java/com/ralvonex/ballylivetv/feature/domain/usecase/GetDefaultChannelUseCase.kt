/*
 * Exposes the repository's default channel for non-authenticated users as a Result.
 */
package com.ralvonex.ballylivetv.feature.domain.usecase

import com.ralvonex.ballylivetv.feature.domain.model.ChannelPlaybackInfo
import com.ralvonex.ballylivetv.feature.domain.repository.ChannelRepository
import javax.inject.Inject

class GetDefaultChannelUseCase @Inject constructor(
    private val repository: ChannelRepository
) {
    suspend operator fun invoke(): Result<ChannelPlaybackInfo> {
        // Repository exceptions become a failed Result, so callers check for success instead of
        // catching.
        return runCatching { repository.getDefaultChannelForNonAuth() }
    }
}
