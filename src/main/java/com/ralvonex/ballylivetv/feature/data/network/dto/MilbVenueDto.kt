/*
 * Holds a venue's id and name, both null when absent from the JSON.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class MilbVenueDto(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("name") val name: String? = null,
)
