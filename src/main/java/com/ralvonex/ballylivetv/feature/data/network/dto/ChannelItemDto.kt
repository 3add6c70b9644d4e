package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

// ── Channel DTOs ────────────────────────────────────────────────────────

data class ChannelItemDto(
    @SerializedName("id") val id: Long,
    @SerializedName("uuid") val uuid: Long? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("is_active") val isActive: Boolean? = null,
    @SerializedName("brand_name") val brandName: String? = null,
    @SerializedName("chat_id") val chatId: String? = null,
    @SerializedName("logo_url") val logoUrl: String? = null,
    @SerializedName("logo_bg_hex") val logoBgHex: String? = null,
    @SerializedName("artwork") val artwork: Map<String, String>? = null,
    @SerializedName("metadata") val metadata: ChannelMetadataDto? = null,
    @SerializedName("playback") val playback: PlaybackDto? = null,
    @SerializedName("extra") val extra: JsonElement? = null,
)
