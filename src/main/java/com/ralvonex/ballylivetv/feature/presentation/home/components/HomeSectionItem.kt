/*
 * Draws one Home row and writes its focus bookkeeping into lists the caller owns and shares across
 * rows. rowStates and lastFocusedIndices are indexed by rowIndex, and rowItemRequesters by
 * rowIndex then item index, so each needs an entry for this row and for every item in it. A card
 * gaining focus updates its row's stored index first and then reports upward.
 */
package com.ralvonex.ballylivetv.feature.presentation.home.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import com.ralvonex.ballylivetv.feature.domain.model.HomeSection
import com.ralvonex.ballylivetv.feature.presentation.common.ContentItemCard
import com.ralvonex.ballylivetv.ui.theme.RingsideNarrowFontFamily
import kotlinx.coroutines.CoroutineScope

/**
 * One Home row: its title over its cards. Each card carries its requester from
 * rowItemRequesters; focusing one stores its index in lastFocusedIndices and reports it.
 */
@Composable
fun HomeSectionItem(
    rowIndex: Int,
    section: HomeSection,
    rowStates: List<LazyListState>,
    rowItemRequesters: List<List<FocusRequester>>,
    lastFocusedIndices: List<MutableIntState>,
    currentlyPlayingId: String?,
    onItemFocused: (contentId: String, title: String, sectionIndex: Int, itemIndex: Int) -> Unit,
    onItemClick: (ContentItem) -> Unit,
    listState: LazyListState,
    scope: CoroutineScope,
) {
    // The title and row sit 10dp apart, the same spacing MilbZoneTray uses.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(text = section.title, color = Color.White, fontSize = 16.sp, fontFamily = RingsideNarrowFontFamily)
        // The row's scroll state comes from the caller's rowStates, so it lasts as long as the
        // caller keeps that list, not just this composable.
        LazyRow(state = rowStates[rowIndex], horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Keyed by item id, so cards keep their identity when the list shifts; ids must be
            // unique within a row.
            itemsIndexed(section.items, key = { _, item -> item.id }) { itemIndex, item ->
                ContentItemCard(
                    content = item,
                    // The Channels row's title is the home_channels string, which picks the
                    // channel placeholder.
                    sectionId = section.title,
                    modifier = Modifier
                        .focusRequester(rowItemRequesters[rowIndex][itemIndex])
                        .onFocusChanged {
                            // hasFocus is also true while a child of the card holds focus, so
                            // focus inside the card still counts.
                            if (it.hasFocus) {
                                // Written before the callback, so the stored index is current when
                                // the caller reacts. Example: focusing the third card of row 1
                                // sets lastFocusedIndices[1] to 2 and reports (its id, its title,
                                // 1, 2).
                                lastFocusedIndices[rowIndex].intValue = itemIndex
                                onItemFocused(item.id, item.title, rowIndex, itemIndex)
                            }
                        },
                    onClick = { onItemClick(item) },
                )
            }
        }
    }
}
