/*
 * Groups an enabled flag, nested channel settings and a string-to-string map; each field stays
 * null when its JSON key is absent.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class FreewheelConfigDto(
    @SerializedName("is_enabled") val isEnabled: Boolean? = null,
    @SerializedName("channel_config") val channelConfig: FreewheelChannelConfigDto? = null,
    @SerializedName("platform_sfids") val platformSfids: Map<String, String>? = null,
)
