/*
 * Chooses what the Home hub shows from its UI state and passes focus and clicks from the rows up
 * to the caller, with the section's id attached.
 */
package com.ralvonex.ballylivetv.feature.presentation.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import com.ralvonex.ballylivetv.feature.presentation.common.FullscreenScrimText
import com.ralvonex.ballylivetv.feature.presentation.home.components.HomeErrorBanner
import com.ralvonex.ballylivetv.feature.presentation.home.components.HomeMainContent

/**
 * The Home hub: a loading scrim, else the error banner with Retry, else the rows.
 */
@Composable
fun HomeScreen(
    uiState: HomeViewModel.UiState,
    focusState: HomeViewModel.FocusState,
    currentlyPlayingId: String?,
    onOpenPlayer: (ContentItem) -> Unit,
    onFocusChange: (sectionId: String, itemId: String, rowIndex: Int, itemIndex: Int) -> Unit,
    onRetry: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Branch order matters: loading wins even when an error is also set, and the rows show
        // only when neither applies. In the rows, the reported title is dropped and the section id
        // is looked up by row index, so focusing item 3 of row 1 calls
        // onFocusChange(sections[1].id, its id, 1, 3).
        when {
            uiState.isLoading -> FullscreenScrimText("Loading")
            // Only the banner is drawn while an error is set; it is pinned to the bottom-left, and
            // Retry goes straight to onRetry.
            uiState.error != null -> HomeErrorBanner(
                message = uiState.error,
                onRetry = onRetry,
                modifier = Modifier.align(Alignment.BottomStart),
            )
            else -> HomeMainContent(
                sections = uiState.sections,
                focusState = focusState,
                currentlyPlayingId = currentlyPlayingId,
                onItemFocused = { contentId, _, sectionIndex, itemIndex ->
                    onFocusChange(uiState.sections[sectionIndex].id, contentId, sectionIndex, itemIndex)
                },
                onItemClick = onOpenPlayer,
            )
        }
    }
}
