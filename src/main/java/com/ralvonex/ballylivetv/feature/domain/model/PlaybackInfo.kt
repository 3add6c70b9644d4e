/*
 * Immutable playback target identified by program id and stream URL, where the ad key and live
 * flag are optional.
 */
package com.ralvonex.ballylivetv.feature.domain.model

data class PlaybackInfo(
    val programId: String,
    val title: String,
    val streamUrl: String,
    val adAssetKey: String? = null,
    val isLive: Boolean = false
)
