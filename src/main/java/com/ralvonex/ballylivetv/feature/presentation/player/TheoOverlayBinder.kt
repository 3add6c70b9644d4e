/*
 * Exposes player overlay state to Compose by polling a background controller four times a second.
 * The state is remembered once for the composition. Separate effects keep the title current and
 * copy buffering, playing and time values from the controller.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay

@Composable
fun rememberTheoOverlayState(
    title: String,
    controller: BackgroundValsaFenController,
): State<ValsaFenOverlayUiState> {
    // Both times read zero until the first poll lands.
    val state = remember {
        mutableStateOf(
            ValsaFenOverlayUiState(
                title = title,
                isLoading = false,
                isPlaying = false,
                currentTimeSec = 0.0,
                durationSec = 0.0,
            ),
        )
    }

    LaunchedEffect(title) {
        state.value = state.value.copy(title = title)
    }

    // Keyed on the controller, so a new controller restarts the loop, and leaving composition
    // cancels it at the delay.
    LaunchedEffect(controller) {
        while (true) {
            state.value = state.value.copy(
                isLoading = controller.isBufferingNow(),
                isPlaying = controller.isPlayingNow(),
                currentTimeSec = controller.currentTimeSec,
                durationSec = controller.durationSec,
            )
            delay(250)
        }
    }

    return state
}
