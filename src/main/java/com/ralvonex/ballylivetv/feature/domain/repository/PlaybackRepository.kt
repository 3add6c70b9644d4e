package com.ralvonex.ballylivetv.feature.domain.repository

import com.ralvonex.ballylivetv.feature.domain.model.PlaybackInfo

/**
 * Unlike the other repositories, this one hands back its outcome as a Result.
 */
interface PlaybackRepository {
    /**
     * Fetches playback info for the given programId.
     */
    suspend fun getPlayback(programId: String): Result<PlaybackInfo>
}
