/*
 * Picks one stream for a program from its per-platform playback entries and packs it into
 * PlaybackInfo, or gives null when none is playable.
 */
package com.ralvonex.ballylivetv.feature.data.mapper

import com.ralvonex.ballylivetv.feature.data.network.dto.PlatformPlaybackDto
import com.ralvonex.ballylivetv.feature.data.network.dto.ProgramItemDto
import com.ralvonex.ballylivetv.feature.domain.model.PlaybackInfo

object PlaybackMappers {

    /**
     * Earlier entries win: a program with both android and web URLs plays the android one.
     */
    private val platformOrder = listOf("amazon_firetv", "connected_tv", "android", "google_tv", "web", "ios")

    /**
     * Returns null when no platform has a non-blank URL. The platforms are tried in the app's
     * order, then any other; the ad key comes from the chosen platform, else from playback.
     */
    fun toPlaybackInfoOrNull(dto: ProgramItemDto): PlaybackInfo? {
        val platforms = dto.playback?.platforms ?: return null
        // Names missing from the map are dropped by mapNotNull, and a platform whose defaultAbr is
        // only whitespace counts as having no URL.
        val platform = platformOrder.mapNotNull { platforms[it] }.firstOrNull { it.url() != null }
            ?: platforms.values.firstOrNull { it.url() != null }
            ?: return null
        return PlaybackInfo(
            programId = dto.id,
            title = dto.title.orEmpty(),
            streamUrl = platform.url()!!,
            adAssetKey = platform.adAssetKey ?: dto.playback.adAssetKey,
            isLive = dto.isAiring == true,
        )
    }

    /**
     * Trimming means the stream URL handed on never carries surrounding spaces.
     */
    private fun PlatformPlaybackDto.url(): String? = defaultAbr?.trim()?.takeIf { it.isNotEmpty() }
}
