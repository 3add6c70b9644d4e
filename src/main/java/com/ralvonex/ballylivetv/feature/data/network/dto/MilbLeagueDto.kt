/*
 * Holds a league's numeric id, name and abbreviation; it has the same fields as the division class
 * but is a separate type.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class MilbLeagueDto(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("abbreviation") val abbreviation: String? = null,
)
