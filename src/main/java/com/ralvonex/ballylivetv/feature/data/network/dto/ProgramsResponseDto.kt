/*
 * Wraps one page of program items from JSON, with nextPage null when absent.
 */
package com.ralvonex.ballylivetv.feature.data.network.dto

import com.google.gson.annotations.SerializedName

data class ProgramsResponseDto(
    @SerializedName("items")
    val items: List<ProgramItemDto> = emptyList(),

    @SerializedName("nextPage")
    val nextPage: String? = null
)
