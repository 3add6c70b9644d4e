/*
 * Passes a program id to the playback repository and returns its Result.
 */
package com.ralvonex.ballylivetv.feature.domain.usecase

import com.ralvonex.ballylivetv.feature.domain.model.PlaybackInfo
import com.ralvonex.ballylivetv.feature.domain.repository.PlaybackRepository
import javax.inject.Inject

class GetPlaybackUseCase @Inject constructor(
    private val repository: PlaybackRepository
) {
    suspend operator fun invoke(programId: String): Result<PlaybackInfo> {
        // No runCatching wraps this call, so the Result comes directly from the repository.
        return repository.getPlayback(programId)
    }
}
