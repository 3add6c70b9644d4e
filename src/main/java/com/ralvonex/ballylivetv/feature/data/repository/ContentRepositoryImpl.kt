package com.ralvonex.ballylivetv.feature.data.repository

import com.ralvonex.ballylivetv.feature.data.network.ApiService
import com.ralvonex.ballylivetv.feature.domain.model.ContentDetails
import com.ralvonex.ballylivetv.feature.domain.model.PlaybackInfo
import com.ralvonex.ballylivetv.feature.domain.repository.ContentRepository
import javax.inject.Inject

class ContentRepositoryImpl @Inject constructor(
    private val api: ApiService,
) : ContentRepository {

    /**
     * Built from the id alone, e.g. id "42" gives title "Content 42".
     */
    override suspend fun getDetails(contentId: String): ContentDetails {
        return ContentDetails(
            id = contentId,
            title = "Content $contentId",
            subtitle = "Stub details",
            description = "Replace with real details from API.",
        )
    }

    override suspend fun getPlaybackInfo(contentId: String): PlaybackInfo {
        TODO("Provide the return value")
    }
}
