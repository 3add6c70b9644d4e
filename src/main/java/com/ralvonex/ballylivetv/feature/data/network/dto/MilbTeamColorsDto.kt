/*
 * Holds a team's colour strings, read by Gson from the "base" and "dark_palette" JSON keys.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class MilbTeamColorsDto(
    @SerializedName("base") val base: String? = null,
    @SerializedName("dark_palette") val darkPalette: String? = null,
)
