/*
 * One display row: required id and title, with optional subtitle and badge that default to null.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone

data class MilbZoneItemUi(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    val badge: String? = null
)
