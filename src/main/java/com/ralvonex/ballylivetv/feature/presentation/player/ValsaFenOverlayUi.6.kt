package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralvonex.ballylivetv.R
import com.ralvonex.ballylivetv.ui.theme.activeColorPlayer
import com.ralvonex.ballylivetv.ui.theme.ballyInactiveColorPlayer
import com.ralvonex.ballylivetv.ui.theme.thumbColorPlayer

private fun isUserDragging(userDragging: MutableState<Boolean>): Boolean {
    return userDragging.value
}

private fun setUserDragging(userDragging: MutableState<Boolean>, value: Boolean) {
    userDragging.value = value
}

/**
 * Ends a drag by clearing the dragging flag, then converts the slider fraction into a seek target.
 * For example, 0.25 of a 120.0 duration seeks to 30.0.
 */
private fun onDragFinishedSeek(
    duration: Double,
    onSeekTo: (Double) -> Unit,
    userDragging: MutableState<Boolean>,
    sliderPosition: MutableState<Float>
) {
    setUserDragging(userDragging, false)
    // A zero or negative duration means there is no usable length, so the drag ends without any
    // seek.
    if (duration > 0.0) {
        onSeekTo(sliderPositionValue(sliderPosition) * duration)
    }
}

@Composable
private fun TheoSliderWithThumbUi(
    progress: Float,
    isPlaying: Boolean,
    onDrag: (Float) -> Unit,
    onDragFinished: () -> Unit,
    modifier: Modifier = Modifier,
    onTogglePlayPause: () -> Unit
) {
    val trackHeight = 5.dp
    val thumbSize = 20.dp

    // The box is as tall as the thumb so the thumb fits, and the thinner track is centred inside
    // it.
    Box(
        modifier = modifier
            .height(thumbSize)
            .fillMaxWidth()
    ) {
        // Clamped so that both the drawn fill and the slider value stay within 0..1, even when the
        // progress passed in is out of range.
        val p = progress.coerceIn(0f, 1f)
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .height(trackHeight)
        ) {
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .background(ballyInactiveColorPlayer, RoundedCornerShape(50))
            )
            // The played part covers fraction p of the track width, so p = 0.4 fills 40%.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .fillMaxHeight()
                    .fillMaxWidth(p)
                    .background(activeColorPlayer, RoundedCornerShape(50))
            )
        }
        // Invisible slider on top of the drawn track; only its thumb is visible and toggles playback.
        Slider(
            value = p,
            onValueChange = onDrag,
            modifier = Modifier.matchParentSize(),
            onValueChangeFinished = onDragFinished,
            colors = SliderDefaults.colors(
                thumbColor = Color.Transparent,
                activeTrackColor = Color.Transparent,
                inactiveTrackColor = Color.Transparent,
                activeTickColor = Color.Transparent,
                inactiveTickColor = Color.Transparent
            ),
            thumb = {
                Box(
                    modifier = Modifier
                        .size(thumbSize)
                        .background(thumbColorPlayer, CircleShape)
                        .clickable(onClick = onTogglePlayPause),
                    contentAlignment = Alignment.Center
                ) {
                    // The icon is 0.35 of the 20dp thumb, which makes it 7dp.
                    Icon(
                        painter = painterResource(
                            if (isPlaying) R.drawable.pause_player_icon else R.drawable.play_player_iocn
                        ),
                        contentDescription = "Play/Pause",
                        modifier = Modifier.size(thumbSize * 0.35f),
                        tint = Color.Black
                    )
                }
            }
        )
    }
}

/**
 * Non-finite (NaN, infinite) or negative input shows "00:00". Otherwise the fraction is dropped
 * and minutes never roll into hours: 3725.9 gives total 3725, so "62:05".
 */
private fun formatTime(sec: Double): String {
    if (!sec.isFinite() || sec < 0.0) return "00:00"
    val total = sec.toLong()
    val m = total / 60
    val s = total % 60
    return "%02d:%02d".format(m, s)
}
