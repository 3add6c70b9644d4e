/*
 * Holds a team's logo references in several sizes plus an svg form, each nullable.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class MilbTeamLogosDto(
    @SerializedName("sm") val sm: String? = null,
    @SerializedName("lg") val lg: String? = null,
    @SerializedName("xl") val xl: String? = null,
    @SerializedName("svg") val svg: String? = null,
)
