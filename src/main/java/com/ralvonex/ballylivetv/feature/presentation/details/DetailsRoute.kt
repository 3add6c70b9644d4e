/*
 * Shows a TV details screen for one content item. DetailsRoute collects the view model's UiState
 * and passes each new value to DetailsScreen, which renders exactly one view. Loading is checked
 * first, then an error, then missing content. Only when content is present does it show the item's
 * text and the Play and Back buttons, which call the caller's navigation lambdas.
 */
package com.ralvonex.ballylivetv.feature.presentation.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.ralvonex.ballylivetv.feature.presentation.common.FullscreenScrimText

@Composable
fun DetailsRoute(
    viewModel: DetailsViewModel = hiltViewModel(),
    onBack: () -> Unit,
    onPlay: (contentId: String) -> Unit,
) {
    val uiState by viewModel.uiState.collectAsState()
    DetailsScreen(uiState = uiState, onBack = onBack, onPlay = onPlay)
}

@Composable
private fun DetailsScreen(
    uiState: DetailsViewModel.UiState,
    onBack: () -> Unit,
    onPlay: (String) -> Unit,
) {
    // The early returns set a priority: while loading is true, an error or content is not shown
    // even if set.
    if (uiState.isLoading) {
        FullscreenScrimText(text = "Loading details\u2026")
        return
    }
    // The error string is displayed exactly as it comes from the state.
    uiState.error?.let {
        FullscreenScrimText(text = it)
        return
    }

    val content = uiState.content
    if (content == null) {
        FullscreenScrimText(text = "No details available.")
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(36.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(text = content.title)
        content.subtitle?.let { Text(text = it) }
        content.description?.let { Text(text = it) }

        // Keyed on onPlay and content, the lambda is reused across recompositions and rebuilt only
        // when either changes, so Play always sends the current content id.
        val onClickPlay = remember(onPlay, content) {
            { onPlay(content.id) }
        }

        Button(onClick = onClickPlay) { Text(text = "Play") }

        Button(onClick = onBack) { Text(text = "Back") }
    }
}
