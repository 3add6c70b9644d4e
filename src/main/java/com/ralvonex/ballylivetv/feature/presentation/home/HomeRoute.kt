/*
 * Connects HomeViewModel to HomeScreen: it collects the UI and focus flows as Compose state and
 * sends focus changes and retries back to the view model.
 */
package com.ralvonex.ballylivetv.feature.presentation.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem

@Composable
fun HomeRoute(
    viewModel: HomeViewModel,
    currentlyPlayingId: String?,
    onOpenPlayer: (ContentItem) -> Unit,
) {
    // collectAsState makes HomeScreen recompose whenever either flow emits a new value.
    val uiState by viewModel.uiState.collectAsState()
    val focusState by viewModel.focusState.collectAsState()

    HomeScreen(
        uiState = uiState,
        focusState = focusState,
        currentlyPlayingId = currentlyPlayingId,
        onOpenPlayer = onOpenPlayer,
        onFocusChange = viewModel::updateFocusedItem,
        onRetry = { viewModel.onRetry() },
    )
}
