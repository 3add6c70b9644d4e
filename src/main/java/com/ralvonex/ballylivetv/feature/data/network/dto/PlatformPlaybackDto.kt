/*
 * Carries one platform's playback settings, read by Gson from the "default_abr" and "ad_asset_key"
 * keys.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class PlatformPlaybackDto(
    @SerializedName("default_abr") val defaultAbr: String? = null,
    @SerializedName("ad_asset_key") val adAssetKey: String? = null,
)
