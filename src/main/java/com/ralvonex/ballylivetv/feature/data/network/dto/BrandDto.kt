package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

// ── Brand DTOs ──────────────────────────────────────────────────────────

data class BrandDto(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("acronym") val acronym: String? = null,
    @SerializedName("source") val source: String? = null,
)
