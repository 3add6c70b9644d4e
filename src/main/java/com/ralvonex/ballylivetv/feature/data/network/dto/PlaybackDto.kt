/*
 * Holds playback settings parsed by Gson, including a map from each platform key string to that
 * platform's PlatformPlaybackDto.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class PlaybackDto(
    @SerializedName("ad_asset_key") val adAssetKey: String? = null,
    @SerializedName("freewheel_config") val freewheelConfig: FreewheelConfigDto? = null,
    @SerializedName("platforms") val platforms: Map<String, PlatformPlaybackDto>? = null,
)
