/*
 * Shows the home screen as a vertical list of sections, each drawn by HomeSectionItem inside the
 * bottom 65% of the padded area. For each section it keeps a horizontal scroll state, the item
 * index last focused and one FocusRequester per item. These lists are rebuilt whenever `sections`
 * changes and are handed down to every row, so all rows share them by row index. Once per
 * `sections` list, the initial row and item are resolved from `focusState` and passed to
 * focusRowAnchored, which scrolls the outer list, then the row, and then moves focus to the item.
 */
package com.ralvonex.ballylivetv.feature.presentation.home.components

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import com.ralvonex.ballylivetv.feature.domain.model.HomeSection
import com.ralvonex.ballylivetv.feature.presentation.home.HomeViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun HomeMainContent(
    sections: List<HomeSection>,
    focusState: HomeViewModel.FocusState,
    currentlyPlayingId: String?,
    onItemFocused: (contentId: String, title: String, sectionIndex: Int, itemIndex: Int) -> Unit,
    onItemClick: (ContentItem) -> Unit
) {
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // One horizontal scroll state per section, indexed by row; a new `sections` list creates fresh
    // states, so rows start scrolled to the beginning again.
    val rowStates = remember(sections) { sections.map { LazyListState() } }

    // Item index remembered per row, starting at 0; focusRowAnchored falls back to it when it is
    // given no explicit item index.
    val lastFocusedIndices = remember(sections) {
        sections.map { mutableIntStateOf(0) }
    }

    // Each inner list is sized to the row's item count at the time it is remembered, so item
    // indices used with it must stay below that count.
    val rowItemRequesters = remember(sections) {
        sections.map { section ->
            List(section.items.size) { FocusRequester() }
        }
    }

    // Track whether we've already applied the initial focus request for this `sections`
    // snapshot.
    val didInitialFocus = remember(sections) { mutableStateOf(false) }

    // Resolve initial row/item by id lookup in the *current* sections, not by raw index.
    // Falls back to the first non-empty row with the stored item index clamped to its size.
    val initialTarget = remember(sections, focusState) {
        // With no sections the target is (0, 0); the LaunchedEffect then finds no requesters and
        // does nothing.
        if (sections.isEmpty()) return@remember 0 to 0
        // A match on both ids wins. For example, a sectionId found at row 2 and an itemId found at
        // index 5 gives (2, 5); if either id is missing, the fallback below is used.
        val byId = focusState.sectionId?.let { sid ->
            val secIdx = sections.indexOfFirst { it.id == sid }
            if (secIdx < 0) null
            else {
                val itemIdx = sections[secIdx].items.indexOfFirst { it.id == focusState.itemId }
                if (itemIdx < 0) null else secIdx to itemIdx
            }
        }
        byId ?: run {
            // When every row is empty, indexOfFirst returns -1, which becomes 0; itemCount is then
            // 0 and the target is (0, 0).
            val fallbackRow = sections.indexOfFirst { it.items.isNotEmpty() }.coerceAtLeast(0)
            val itemCount = sections.getOrNull(fallbackRow)?.items?.size ?: 0
            val itemIdx = if (itemCount == 0) 0
            else focusState.itemIndex.coerceIn(0, itemCount - 1)
            fallbackRow to itemIdx
        }
    }

    // Keyed only on `sections`, so a change to focusState alone does not restart this effect; it
    // uses the initialTarget from the composition in which it started.
    LaunchedEffect(sections) {
        if (didInitialFocus.value) return@LaunchedEffect
        val requesters = rowItemRequesters.getOrNull(initialTarget.first).orEmpty()
        // Returns before setting the flag, so a later `sections` list that has items in the target
        // row can still apply the initial focus.
        if (requesters.isEmpty()) return@LaunchedEffect
        didInitialFocus.value = true
        lastFocusedIndices.getOrNull(initialTarget.first)?.intValue = initialTarget.second
        focusRowAnchored(
            targetRow = initialTarget.first,
            targetItemIndex = initialTarget.second,
            listState = listState,
            rowStates = rowStates,
            rowItemRequesters = rowItemRequesters,
            lastFocusedIndices = lastFocusedIndices,
            scope = scope
        )
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 36.dp, top = 26.dp, end = 24.dp, bottom = 26.dp)
            .focusGroup()
    ) {
        // The list area is 65% of the available height, so a maxHeight of 600dp gives 390dp,
        // placed at the bottom and clipped to that box.
        val viewportHeight = maxHeight * 0.65f

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(viewportHeight)
                .align(Alignment.BottomStart)
                .clipToBounds()
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(bottom = 48.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp)
            ) {
                // Rows are keyed by section id, so ids must be unique within `sections`, because
                // LazyColumn rejects duplicate keys.
                itemsIndexed(sections, key = { _, s -> s.id }) { rowIndex, section ->
                    HomeSectionItem(
                        rowIndex = rowIndex,
                        section = section,
                        rowStates = rowStates,
                        rowItemRequesters = rowItemRequesters,
                        lastFocusedIndices = lastFocusedIndices,
                        currentlyPlayingId = currentlyPlayingId,
                        onItemFocused = onItemFocused,
                        onItemClick = onItemClick,
                        listState = listState,
                        scope = scope
                    )
                }
            }
        }
    }
}

/**
 * Moves focus to one item of one row and records that item as the row's last focused index; rows
 * that are out of range or empty are ignored.
 */
private fun focusRowAnchored(
    targetRow: Int,
    targetItemIndex: Int? = null,
    listState: LazyListState,
    rowStates: List<LazyListState>,
    rowItemRequesters: List<List<FocusRequester>>,
    lastFocusedIndices: List<MutableIntState>,
    scope: CoroutineScope
) {
    if (targetRow < 0 || targetRow >= rowStates.size) return

    val rowRequesters = rowItemRequesters.getOrNull(targetRow).orEmpty()
    if (rowRequesters.isEmpty()) return

    // The explicit index comes first, then the stored index, then 0, and the result is clamped to
    // the row. For example, a stored 7 in a 3-item row becomes 2.
    val itemIndex = (
        targetItemIndex
            ?: lastFocusedIndices.getOrNull(targetRow)?.intValue
            ?: 0
        ).coerceIn(0, rowRequesters.lastIndex)
    lastFocusedIndices.getOrNull(targetRow)?.intValue = itemIndex

    // The order matters. Scrolling the outer list brings the row into composition, and scrolling
    // the row then brings the item in, so the item's focus target exists before requestFocus is
    // called.
    scope.launch {
        listState.scrollToItem(targetRow)
        rowStates[targetRow].scrollToItem(itemIndex)
        rowRequesters[itemIndex].requestFocus()
    }
}
