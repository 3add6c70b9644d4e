/*
 * Builds ContentDetails and PlaybackInfo for a program id. Both public methods look up the program
 * through getProgram and then map it. They throw IllegalStateException when the program is missing
 * or has no usable playback.
 */
package com.ralvonex.ballylivetv.feature.data.repository

import com.ralvonex.ballylivetv.feature.data.mapper.PlaybackMappers
import com.ralvonex.ballylivetv.feature.data.network.ApiService
import com.ralvonex.ballylivetv.feature.data.network.dto.ProgramItemDto
import com.ralvonex.ballylivetv.feature.domain.model.ContentDetails
import com.ralvonex.ballylivetv.feature.domain.model.PlaybackInfo
import com.ralvonex.ballylivetv.feature.domain.repository.ContentRepository
import javax.inject.Inject

class ContentRepositoryImpl @Inject constructor(
    private val api: ApiService,
) : ContentRepository {

    /**
     * The program's title, start time as subtitle, and description.
     */
    override suspend fun getDetails(contentId: String): ContentDetails {
        // Each call makes a new request, so getDetails and getPlaybackInfo never share a fetched
        // result.
        val dto = getProgram(contentId)
        // A null title becomes "". The start timestamp is passed through unchanged as the
        // subtitle.
        return ContentDetails(
            id = dto.id,
            title = dto.title.orEmpty(),
            subtitle = dto.startTimestamp,
            description = dto.description,
        )
    }

    override suspend fun getPlaybackInfo(contentId: String): PlaybackInfo {
        // A null result from the mapper is turned into an exception that names the id.
        return PlaybackMappers.toPlaybackInfoOrNull(getProgram(contentId))
            ?: error("Playback unavailable for program: $contentId")
    }

    // Only an exact id match is accepted, as in PlaybackRepositoryImpl.
    private suspend fun getProgram(contentId: String): ProgramItemDto =
        api.getPrograms(id = contentId, perPage = 50).items.firstOrNull { it.id == contentId }
            ?: error("Program not found: $contentId")
}
