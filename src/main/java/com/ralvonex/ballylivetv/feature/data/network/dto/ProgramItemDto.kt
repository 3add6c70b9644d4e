/*
 * Describes one program entry as Gson reads it from JSON, each property bound to its JSON key by
 * @SerializedName, with the nested channel, brand, playback and milb objects mapped to their own
 * DTO types.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * Only id has neither a default nor a nullable type; every other field may be absent, and sport
 * stays a raw JsonElement, so its shape is not fixed here.
 */
data class ProgramItemDto(
    @SerializedName("id")
    val id: String,

    @SerializedName("broadcast_type")
    val broadcastType: String? = null,

    @SerializedName("title")
    val title: String? = null,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("start_timestamp")
    val startTimestamp: String? = null,

    @SerializedName("end_timestamp")
    val endTimestamp: String? = null,

    @SerializedName("is_airing")
    val isAiring: Boolean? = null,

    @SerializedName("status")
    val status: String? = null,

    @SerializedName("image_url")
    val imageUrl: String? = null,

    @SerializedName("sport")
    val sport: JsonElement? = null,

    @SerializedName("vod")
    val vod: Boolean? = null,

    @SerializedName("channel")
    val channel: ChannelItemDto? = null,

    @SerializedName("brand")
    val brand: BrandDto? = null,

    @SerializedName("playback")
    val playback: PlaybackDto? = null,

    @SerializedName("milb")
    val milb: MilbDto? = null
)
