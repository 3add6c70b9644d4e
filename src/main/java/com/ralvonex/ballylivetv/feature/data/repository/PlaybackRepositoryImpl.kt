/*
 * Looks up one program by id and turns it into playback info, returning any error as a failed
 * Result instead of throwing.
 */
package com.ralvonex.ballylivetv.feature.data.repository

import com.ralvonex.ballylivetv.feature.data.mapper.PlaybackMappers
import com.ralvonex.ballylivetv.feature.data.network.ApiService
import com.ralvonex.ballylivetv.feature.domain.model.PlaybackInfo
import com.ralvonex.ballylivetv.feature.domain.repository.PlaybackRepository
import javax.inject.Inject

class PlaybackRepositoryImpl @Inject constructor(
    private val api: ApiService
) : PlaybackRepository {

    override suspend fun getPlayback(programId: String): Result<PlaybackInfo> = runCatching {
        val response = api.getPrograms(id = programId, perPage = 50)
        // Only an item whose id matches exactly is accepted, so an empty page or a different
        // program gives the not-found failure.
        val dto = response.items.firstOrNull { it.id == programId }
            ?: error("Program not found: $programId")

        // When the mapper returns null, the failure gets its own message.
        PlaybackMappers.toPlaybackInfoOrNull(dto)
            ?: error("Playback unavailable for program: $programId")
    }
}
