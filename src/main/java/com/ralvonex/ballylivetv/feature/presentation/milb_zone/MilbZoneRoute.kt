/*
 * Binds the Hilt-provided view model to the screen. It collects the view model's state as Compose
 * state and passes it down. Filter actions and retries go back to the view model, and item clicks
 * go out through navigation callbacks.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel

import com.ralvonex.ballylivetv.feature.domain.model.ContentItem

@Composable
fun MilbZoneRoute(
    viewModel: MilbZoneViewModel = hiltViewModel(),
    onOpenDetails: (String) -> Unit,
    onOpenPlayer: (ContentItem) -> Unit,
) {
    // Each new uiState value triggers recomposition of the screen.
    val uiState by viewModel.uiState.collectAsState()

    // Item clicks send only the item id to onOpenDetails and never reach the view model.
    MilbZoneScreen(
        uiState = uiState,
        onFilterAction = { action -> viewModel.onFilterAction(action) },
        onItemClick = { itemId ->
            onOpenDetails(itemId)
        },
        onRetry = { viewModel.onRetry() }
    )
}
