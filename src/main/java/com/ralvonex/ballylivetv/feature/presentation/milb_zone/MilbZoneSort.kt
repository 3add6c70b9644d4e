/*
 * Sort orders with display labels, cycled in declaration order.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone

enum class MilbZoneSort(val label: String) {
    Default("Default"),
    StartTime("Start Time"),
    League("League");

    fun next(): MilbZoneSort {
        val values = entries
        // Wraps around: League has ordinal 2, so (2+1)%3 = 0 gives Default.
        return values[(ordinal + 1) % values.size]
    }
}
