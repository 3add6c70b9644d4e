/*
 * Filter choices for the zone; by default only live items show, in default sort order.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone

data class MilbZoneFiltersState(
    val onlyLive: Boolean = true,
    val sort: MilbZoneSort = MilbZoneSort.Default
)
