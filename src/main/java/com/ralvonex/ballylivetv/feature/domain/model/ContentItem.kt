/*
 * Immutable card model for one content entry, whose playback field reuses the data layer's
 * PlaybackDto.
 */
package com.ralvonex.ballylivetv.feature.domain.model

import com.ralvonex.ballylivetv.feature.data.network.dto.PlaybackDto

/**
 * Callers must pass id, title, imageUrl and playbackInfo because they have no defaults, though the
 * last two may be null.
 */
data class ContentItem(
    val id: String,
    val title: String,
    val titleHighlight: String? = null,
    val subtitle: String? = null,
    val imageUrl: String?,
    val playbackInfo: PlaybackDto?,
    val isLive: Boolean = false,
    val iconRes: Int? = null,
    val favoritesCount: Int? = null,
    val leagueTag: String? = null,
    val viewsCount: String? = null,
    val watchingCount: Int? = null
)
