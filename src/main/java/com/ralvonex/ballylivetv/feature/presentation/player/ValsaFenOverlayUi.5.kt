package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp

@Composable
private fun ActionCircleIcon(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    icon: @Composable () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
    // onFocusChanged sits before focusable so it observes this box's own focus.
    Box(
        modifier = modifier
            .size(44.dp)
            .clip(CircleShape)
            .background(if (focused) Color.White else Color(0xFF222222)).onFocusChanged { focused = it.isFocused }
            .focusable()
            .onKeyEvent { event ->
                if (event.type == KeyEventType.KeyUp && (event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter)) {
                    onClick()
                    true
                } else {
                    // Unhandled keys return false so D-pad moves can still shift focus.
                    false
                }
            },
        contentAlignment = Alignment.Center,
    ) { icon() }
}

@Composable
private fun PlayerControlsBarUi(
    uiState: ValsaFenOverlayUiState,
    modifier: Modifier = Modifier,
    onTogglePlayPause: () -> Unit,
    onSeekTo: (Double) -> Unit,
) {
    // A non-finite or non-positive duration becomes 0, which keeps the slider at the start and
    // makes every seek target 0.
    val duration = uiState.durationSec.takeIf { it.isFinite() && it > 0.0 } ?: 0.0
    val current = uiState.currentTimeSec.coerceAtLeast(0.0)
    // Clamped to 0..1 because the current time can run past the duration. For example, 30 s of 120
    // s gives 0.25.
    val sliderPos = if (duration > 0.0) (current / duration).toFloat().coerceIn(0f, 1f) else 0f
    // Keyed on sliderPos, so each new progress value replaces this state with a fresh one holding
    // that value.
    var sliderPosition by remember(sliderPos) { mutableStateOf(sliderPos) }
    var isUserDragging by remember { mutableStateOf(false) }
    Column(
        modifier = modifier.fillMaxWidth().padding(
            start = 36.dp,
            top = 0.dp,
            end = 27.dp,
            bottom = 0.dp,
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = formatTime(uiState.currentTimeSec),
                modifier = Modifier.widthIn(min = 60.dp),
                color = Color.White,
            )
            Spacer(modifier = Modifier.width(14.dp))
            // A seek is sent only when the drag finishes, at fraction × duration. For example, 0.5
            // × 3600 s seeks to 1800 s.
            TheoSliderWithThumbUi(
                value = sliderPosition,
                playing = uiState.isPlaying,
                onValueChange = {
                    isUserDragging = true
                    sliderPosition = it
                },
                onValueChangeFinished = {
                    isUserDragging = false
                    val targetTime = sliderPosition * duration
                    onSeekTo(targetTime)
                },
                modifier = Modifier.weight(1f),
                onTogglePlayPause = onTogglePlayPause,
            )
            Spacer(modifier = Modifier.width(14.dp))
            Text(
                text = formatTime(uiState.durationSec),
                modifier = Modifier.widthIn(min = 60.dp),
                color = Color.White,
            )
        }
    }
    // Follow playback progress unless the user is dragging the slider.
    LaunchedEffect(sliderPos) {
        if (!isUserDragging) {
            sliderPosition = sliderPos
        }
    }
}
