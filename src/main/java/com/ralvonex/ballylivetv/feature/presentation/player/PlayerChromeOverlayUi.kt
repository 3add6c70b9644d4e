/*
 * Draws the controls laid over the playing video: Cast and Lock icons at the top, then at the
 * bottom the title with a LIVE badge, a seek slider, play/pause with elapsed and total time, and
 * subtitle, quality and fullscreen controls. It holds no playback state of its own. Every value
 * shown comes from ValsaFenOverlayUiState, and user actions leave only through onTogglePlayPause
 * and onSeekTo. D-pad movement is wired by hand with one shared list of FocusRequesters, and a
 * preview key handler on the outer Box sees each key before any control does.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

import android.view.KeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

/**
 * Nothing here remembers the slider position. After onSeekTo, the slider moves only if the caller
 * updates uiState; otherwise the next recomposition draws the old time again.
 */
@Composable
private fun PlayerChromeOverlayUi(
    title: String,
    uiState: ValsaFenOverlayUiState,
    controlsFocusRequester: FocusRequester,
    iconFocusRequesters: List<FocusRequester>,
    onTogglePlayPause: () -> Unit,
    onSeekTo: (Double) -> Unit,
    bottomPadding: Dp = 0.dp,
) {
    // The Unit key makes this run once when the overlay enters composition, so focus starts on
    // controlsFocusRequester. It does not run again on recomposition.
    LaunchedEffect(Unit) {
        // controlsFocusRequester is attached to no control in this function, so the caller has to
        // attach it to a focusable for this request to land.
        controlsFocusRequester.requestFocus()
    }
    // Children that set no colour of their own draw in white.
    CompositionLocalProvider(LocalContentColor provides Color.White) {
        // Indexes 3, 4 and 5 are read directly here and below, so iconFocusRequesters must
        // hold at least 6 entries. A shorter list throws IndexOutOfBoundsException.
        val bottomControlsFocus = iconFocusRequesters[5]
        // The handler's Boolean is the lambda's result. True consumes the key so the focused
        // control never gets it; false lets the key go on to that control and to normal focus
        // search.
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(bottom = bottomPadding)
                    // The Box itself takes no focus; its controls do.
                    .focusGroup()
                    // The Box holds every control, so it hands preview key events to
                    // handleProgressControlsKey before the focused control sees them.
                    .onPreviewKeyEvent { event ->
                        handleProgressControlsKey(
                            event = event,
                            iconFocusRequesters = iconFocusRequesters,
                            bottomControlsFocusRequester = bottomControlsFocus,
                            controlsFocusRequester = controlsFocusRequester,
                        )
                    },
        ) {
            // The outer Box's bottomPadding adds to this padding: with a bottomPadding of 48 dp,
            // the controls end 72 dp above the Box's bottom edge.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .padding(horizontal = 32.dp, vertical = 24.dp),
            ) {
                // With no horizontal arrangement, the two icons sit together at the start of the
                // row.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                ) {
                    // Cast (index 3) and Lock (index 4) name each other for both left and right,
                    // so horizontal moves alternate between the two. Down from either goes to the
                    // bottom controls.
                    IconButton(
                        modifier =
                            Modifier
                                .focusRequester(iconFocusRequesters[3])
                                .focusProperties {
                                    left = iconFocusRequesters[4]
                                    right = iconFocusRequesters[4]
                                    down = bottomControlsFocus
                                },
                        onClick = {},
                    ) {
                        Icon(
                            imageVector = CastCommonIcons.ChromeCast,
                            contentDescription = "Cast",
                            tint = Color.White,
                            modifier = Modifier.size(40.dp),
                        )
                    }
                    IconButton(
                        modifier =
                            Modifier
                                .focusRequester(iconFocusRequesters[4])
                                .focusProperties {
                                    left = iconFocusRequesters[3]
                                    right = iconFocusRequesters[3]
                                    down = bottomControlsFocus
                                },
                        onClick = {},
                    ) {
                        Icon(
                            imageVector = CastCommonIcons.Lock,
                            contentDescription = "Lock",
                            tint = Color.White,
                            modifier = Modifier.size(40.dp),
                        )
                    }
                }

                // The weighted spacer takes all free height, pushing the title row and the
                // controls to the bottom of the overlay.
                Spacer(modifier = Modifier.weight(1f))

                // Title and badge share one row, and the weighted spacer between them sends the
                // badge to the far end.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                ) {
                    // No maxLines is set, so a long title wraps onto more lines instead of being
                    // cut.
                    Text(
                        text = title,
                        color = Color.White,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    // The rounded background is drawn before the padding, so the padding falls
                    // inside the badge shape.
                    Box(
                        modifier =
                            Modifier
                                .background(Color(0xFFE53935), RoundedCornerShape(4.dp))
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                    ) {
                        // The badge text is a fixed literal; no value in uiState changes or hides
                        // it.
                        Text(
                            text = "LIVE",
                            color = Color.White,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }

                // A fixed 16 dp gap separates the title row from the block of seek controls.
                Spacer(modifier = Modifier.height(16.dp))

                Column(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .focusProperties {
                                // The bottom Column is itself focusable and is the target of
                                // bottomControlsFocus. Up leads to the Cast icon (index 3) and
                                // down leads to controlsFocusRequester.
                                canFocus = true
                                up = iconFocusRequesters[3]
                                down = controlsFocusRequester
                            }.focusRequester(bottomControlsFocus),
                ) {
                        // Slider expects its value inside valueRange, so the current time is
                        // clamped to 0..duration. For example, a current time of 95 with a
                        // duration of 90 shows 90. durationSeconds must not be negative, because
                        // coerceIn throws when the upper bound is below 0. A duration of 0 gives
                        // the range 0f..0f and a value of 0.
                        Slider(
                            value =
                                uiState.currentTimeSeconds
                                    .toFloat()
                                    .coerceIn(0f, uiState.durationSeconds.toFloat()),
                            onValueChange = { onSeekTo(it.toDouble()) },
                            valueRange = 0f..uiState.durationSeconds.toFloat(),
                            modifier = Modifier.fillMaxWidth(),
                            colors =
                                SliderDefaults.colors(
                                    thumbColor = SeekAccentCyan,
                                    activeTrackColor = SeekAccentCyan,
                                    inactiveTrackColor = Color.White.copy(alpha = 0.35f),
                                ),
                        )

                        // This is the gap between the slider and the row of buttons and times.
                        Spacer(modifier = Modifier.height(8.dp))

                        // The bottom row holds two groups, playback and times on the left and
                        // settings on the right, split by the weighted spacer.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                        ) {
                            // spacedBy puts 12 dp between every child, so the " / " text also gets
                            // gaps on top of its own spaces.
                            Row(
                                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                            ) {
                                // The click only reports the toggle. The icon below follows
                                // uiState.playing, so it changes only once the caller's state
                                // does.
                                IconButton(
                                    modifier =
                                        Modifier.focusProperties {
                                            // Left from Play/Pause goes to the Cast icon. Right
                                            // keeps the default traversal inside the row.
                                            left = iconFocusRequesters.getOrNull(3) ?: bottomControlsFocus
                                            // FocusRequester.Default overrides nothing, so right
                                            // follows the normal focus search to the next control
                                            // in the row.
                                            right = androidx.compose.ui.focus.FocusRequester.Default
                                        },
                                    onClick = { onTogglePlayPause() },
                                ) {
                                    Icon(
                                        imageVector =
                                            if (uiState.playing) {
                                                // Pause shows while playing and Play while paused,
                                                // so the icon names what a press will do.
                                                CastCommonIcons.Pause
                                            } else {
                                                CastCommonIcons.Play
                                            },
                                        contentDescription = "Play/Pause",
                                        tint = Color.White,
                                        modifier = Modifier.size(32.dp),
                                    )
                                }
                                // Unlike the slider, this time is not clamped. With a current time
                                // of 95 and a duration of 90, the slider sits at its end while
                                // this text shows 95 seconds formatted.
                                Text(
                                    text = formatPlayerTimeSeconds(uiState.currentTimeSeconds),
                                    color = Color.White,
                                    fontSize = 14.sp,
                                )
                                // The separator is dimmed to 70 percent alpha so it stands back
                                // from the two times.
                                Text(
                                    text = " / ",
                                    color = Color.White.copy(alpha = 0.7f),
                                    fontSize = 14.sp,
                                )
                                // This is the total time; while the duration is 0 it shows 0
                                // formatted, next to a slider with an empty range.
                                Text(
                                    text = formatPlayerTimeSeconds(uiState.durationSeconds.toDouble()),
                                    color = Color.White,
                                    fontSize = 14.sp,
                                )
                            }

                            // The spacer takes the free width between the groups, pushing the
                            // settings group to the right edge.
                            Spacer(modifier = Modifier.weight(1f))

                            // A 4 dp spacing, tighter than the left group's, keeps these three
                            // controls close together.
                            Row(
                                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                            ) {
                                // The button's contentColor and the icon's tint are both
                                // SeekAccentCyan, so the icon draws in that colour.
                                IconButton(
                                    colors =
                                        IconButtonDefaults.iconButtonColors(
                                            contentColor = SeekAccentCyan,
                                        ),
                                    onClick = {},
                                ) {
                                    Icon(
                                        imageVector = CastCommonIcons.Cc,
                                        contentDescription = "Subtitles",
                                        tint = SeekAccentCyan,
                                        modifier = Modifier.size(28.dp),
                                    )
                                }
                                // clickable comes before padding, so the 4 dp on each side is part
                                // of the touch target around qualityLabel.
                                Text(
                                    text = uiState.qualityLabel,
                                    color = SeekAccentCyan,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    modifier =
                                        Modifier
                                            .clickable { }
                                            .padding(horizontal = 4.dp),
                                )
                                IconButton(
                                    modifier =
                                        Modifier.focusProperties {
                                            // Right from Fullscreen goes to the Lock icon (index
                                            // 4). Left keeps the default traversal back along the
                                            // row.
                                            right = iconFocusRequesters.getOrNull(4) ?: bottomControlsFocus
                                            // Default keeps the normal focus search for left, back
                                            // along this row toward the quality label.
                                            left = androidx.compose.ui.focus.FocusRequester.Default
                                        },
                                    onClick = {},
                                ) {
                                    // The icon is drawn at 32 dp, the same size as the Play/Pause
                                    // icon.
                                    Icon(
                                        imageVector = CastCommonIcons.Fullscreen,
                                        contentDescription = "Fullscreen",
                                        tint = Color.White,
                                        modifier = Modifier.size(32.dp),
                                    )
                                }
                            }
                        }
                    }
            }
        }
    }
}
