/*
 * Immutable channel record with a required playback URL and a nullable brand name and ad asset
 * key.
 */
package com.ralvonex.ballylivetv.feature.domain.model

data class ChannelPlaybackInfo(
    val channelId: Long,
    val channelName: String,
    val brandName: String?,
    val playbackUrl: String,
    val adAssetKey: String?
)
