/*
 * Shows a horizontal row of four TV buttons for the MilbZone filters, and each button only reports
 * one MilbZoneFilterAction through onAction. The Only Live and Sort labels read from the passed
 * state, so they change only when the caller handles the action and recomposes with a new state.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.ralvonex.ballylivetv.feature.presentation.milb_zone.MilbZoneFilterAction
import com.ralvonex.ballylivetv.feature.presentation.milb_zone.MilbZoneFiltersState

//filter bar
@Composable
fun MilbZoneFilterBar(
    state: MilbZoneFiltersState,
    onAction: (MilbZoneFilterAction) -> Unit
) {
    Row(
        modifier = Modifier.padding(horizontal = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Keying remember on onAction keeps one click lambda per button across recompositions and
        // rebuilds it only when a different onAction is passed.
        Button(onClick = remember(onAction){{ onAction(MilbZoneFilterAction.ToggleOnlyLive) }}) {
            Text(if (state.onlyLive) "Only Live: ON" else "Only Live: OFF")
        }

        Button(onClick = remember(onAction){{ onAction(MilbZoneFilterAction.CycleSort) }}) {
            Text("Sort: ${state.sort.label}")
        }

        Button(onClick = remember(onAction){{ onAction(MilbZoneFilterAction.ClearAll) }}) { Text("Clear All") }
        Button(onClick = remember(onAction){{ onAction(MilbZoneFilterAction.Apply) }}) { Text("Apply") }
    }
}
