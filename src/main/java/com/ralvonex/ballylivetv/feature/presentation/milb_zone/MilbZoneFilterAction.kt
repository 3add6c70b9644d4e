/*
 * Closed set of four singleton filter actions, so a when over them needs no else branch.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone

sealed interface MilbZoneFilterAction {
    data object CycleSort : MilbZoneFilterAction
    data object ToggleOnlyLive : MilbZoneFilterAction
    data object ClearAll : MilbZoneFilterAction
    data object Apply : MilbZoneFilterAction
}
