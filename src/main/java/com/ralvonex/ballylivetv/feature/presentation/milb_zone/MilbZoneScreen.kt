/*
 * Lays out the MiLB Zone hub as one vertical list: a filter bar, then the Watch Now and Upcoming
 * trays, with a loading scrim and an error banner layered on top. Filter changes go up as
 * MilbZoneFilterAction values and card picks as item ids. The caller owns all state except the
 * scroll position.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.ralvonex.ballylivetv.feature.presentation.common.FullscreenScrimText
import com.ralvonex.ballylivetv.feature.presentation.home.components.HomeErrorBanner
import com.ralvonex.ballylivetv.feature.presentation.milb_zone.components.MilbZoneFilterBar
import com.ralvonex.ballylivetv.feature.presentation.milb_zone.components.MilbZoneTray

/**
 * Everything shown comes from uiState, and every interaction goes back through the three
 * callbacks.
 */
@Composable
fun MilbZoneScreen(
    uiState: MilbZoneViewModel.UiState,
    onFilterAction: (MilbZoneFilterAction) -> Unit,
    onItemClick: (String) -> Unit,
    onRetry: () -> Unit
) {
    // Remembered so the scroll position survives recomposition when uiState changes.
    val listState = rememberLazyListState()

    // focusGroup treats this screen's children as one group for D-pad focus movement.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusGroup()
            .padding(start = 36.dp, top = 26.dp, end = 24.dp, bottom = 26.dp)
    ) {
        // Items sit 18dp apart, and the 48dp bottom content padding adds room after the last tray.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            // The filter bar is an ordinary list item, so it scrolls away with the trays rather
            // than staying pinned.
            item {
                MilbZoneFilterBar(
                    state = uiState.filters,
                    onAction = onFilterAction
                )
            }

            // Together with spacedBy, this makes the filter bar to first tray gap 18 + 6 + 18 =
            // 42dp.
            item { Spacer(modifier = Modifier.height(6.dp)) }

            // Each tray is one column item: the column scrolls vertically while each tray's row
            // scrolls horizontally on its own.
            item {
                // The tray passes up only the item's id.
                MilbZoneTray(
                    title = "Watch Now",
                    items = uiState.watchNow,
                    onItemClick = { item -> onItemClick(item.id) }
                )
            }

            // An empty upcoming list still shows the tray's title over an empty row.
            item {
                MilbZoneTray(
                    title = "Upcoming",
                    items = uiState.upcoming,
                    onItemClick = { item -> onItemClick(item.id) }
                )
            }
        }

        // Declared after the list, so the scrim draws over it. It can show alongside the error
        // banner.
        if (uiState.isLoading) {
            // The scrim covers the whole Box, list included, at 60% black.
            FullscreenScrimText("Loading")
        }

        // Declared last, so the banner draws above both the list and the scrim. A null error shows
        // no banner.
        uiState.error?.let { message ->
            HomeErrorBanner(
                message = message,
                onRetry = onRetry,
                modifier = Modifier.align(Alignment.BottomStart)
            )
        }
    }
}
