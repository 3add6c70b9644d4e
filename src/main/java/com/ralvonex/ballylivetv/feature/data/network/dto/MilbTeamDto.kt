/*
 * Describes one team as Gson parses it, mapping snake_case JSON keys to camelCase properties, with
 * nested objects for logos, colours, level, league and division.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

/**
 * Every property defaults to null, so a key missing from the JSON leaves it null.
 */
data class MilbTeamDto(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("abbreviation") val abbreviation: String? = null,
    @SerializedName("club_name") val clubName: String? = null,
    @SerializedName("franchise_name") val franchiseName: String? = null,
    @SerializedName("short_name") val shortName: String? = null,
    @SerializedName("location_name") val locationName: String? = null,
    @SerializedName("logos") val logos: MilbTeamLogosDto? = null,
    @SerializedName("colors") val colors: MilbTeamColorsDto? = null,
    @SerializedName("level") val level: MilbLevelDto? = null,
    @SerializedName("league") val league: MilbLeagueDto? = null,
    @SerializedName("division") val division: MilbDivisionDto? = null,
)
