/*
 * Holds the optional title and description nested under a channel's metadata key.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class ChannelMetadataDto(
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
)
