package com.ralvonex.ballylivetv.feature.domain.repository

import com.ralvonex.ballylivetv.feature.domain.model.ContentDetails
import com.ralvonex.ballylivetv.feature.domain.model.PlaybackInfo

/**
 * Both methods return plain values, so a failure can only reach callers as an exception.
 */
interface ContentRepository {
    /** Fetches content details for a given contentId. */
    suspend fun getDetails(contentId: String): ContentDetails

    /** Fetches playback info for a given contentId. */
    suspend fun getPlaybackInfo(contentId: String): PlaybackInfo
}
