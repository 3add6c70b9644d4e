/*
 * Holds a level's id and name; unlike the league and division classes, this id is a string rather
 * than a number.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class MilbLevelDto(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
)
