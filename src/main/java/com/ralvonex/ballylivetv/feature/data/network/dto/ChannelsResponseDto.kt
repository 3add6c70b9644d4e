/*
 * Holds one channels page as Gson parses it: a list of channel items and an optional cursor for
 * the next page.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class ChannelsResponseDto(
    @SerializedName("items") val items: List<ChannelItemDto> = emptyList(),
    @SerializedName("nextPage") val nextPage: String? = null,
)
