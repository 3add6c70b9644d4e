/*
 * Holds four optional string settings that Gson reads from snake_case JSON keys; any key missing
 * from the JSON leaves its field null.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class FreewheelChannelConfigDto(
    @SerializedName("afid") val afid: String? = null,
    @SerializedName("caid") val caid: String? = null,
    @SerializedName("csid_base") val csidBase: String? = null,
    @SerializedName("prof_base") val profBase: String? = null,
)
