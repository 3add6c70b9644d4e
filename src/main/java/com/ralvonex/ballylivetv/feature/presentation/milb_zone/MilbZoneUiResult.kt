/*
 * Groups display items into a watch-now list and an upcoming list.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone

data class MilbZoneUiResult(
    val watchNow: List<MilbZoneItemUi>,
    val upcoming: List<MilbZoneItemUi>
)
