/*
 * Describes one game parsed by Gson: a numeric id, an official date kept as an unparsed string, an
 * enhanced flag, a nested venue and both teams.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class MilbDto(
    @SerializedName("game_id") val gameId: Long? = null,
    @SerializedName("official_date") val officialDate: String? = null,
    @SerializedName("is_enhanced") val isEnhanced: Boolean? = null,
    @SerializedName("venue") val venue: MilbVenueDto? = null,
    @SerializedName("home_team") val homeTeam: MilbTeamDto? = null,
    @SerializedName("away_team") val awayTeam: MilbTeamDto? = null,
)
