/*
 * Draws a full-screen player overlay made of a loading scrim and a fading chrome, which holds the
 * title, three round action icons and a seek bar. It also decides when that chrome shows and where
 * D-pad focus goes. ValsaFenOverlayUi keeps remembered holders for visibility (reset per
 * controlsSessionKey), one hide-timer job, the focus zone and the last top-icon index. Key-driven
 * effects show, keep or force-hide the chrome through showControlsTemporarily.
 * handleFireTvKeysForOverlay turns key codes into seeks, play/pause, zone moves and visibility
 * changes only through callbacks. The controls bar converts playback seconds to a 0..1 slider
 * fraction and converts a finished drag back to seconds for onSeekTo.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import com.ralvonex.ballylivetv.R
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import com.ralvonex.ballylivetv.ui.theme.activeColorPlayer
import com.ralvonex.ballylivetv.ui.theme.ballyInactiveColorPlayer
import com.ralvonex.ballylivetv.ui.theme.thumbColorPlayer
import android.view.KeyEvent
import androidx.compose.ui.input.key.KeyEvent as ComposeKeyEvent

/*
 * This file holds the top-level composable that lays out the player overlay.
 * It wires back handling, focus requests, control visibility and auto-hide
 * timers, and then draws the loading indicator and the playback chrome.
 */
@Composable
fun ValsaFenOverlayUi(
    state: ValsaFenOverlayUiState,
    backEnabled: Boolean,
    controlsSessionKey: Int,
    autoShowControlsKey: Int,
    autoShowControls: Boolean = true,
    onClose: () -> Unit,
    focusRequester: FocusRequester,
    shouldCaptureFocus: Boolean,
    onTogglePlayPause: () -> Unit,
    onSeekTo: (Double) -> Unit,
    onSeekBy: (Double) -> Unit,
    onNavigateToChannels: () -> Unit = {},
    onControlsVisibilityChanged: (Boolean) -> Unit = {},
    activityKey: Int = 0, // increment to re-show controls and restart the hide delay on player activity
    keepControlsVisible: Boolean = false, // keep controls visible; no auto-hide
    forceHideControlsKey: Int = 0, // increment to force-hide controls immediately and cancel pending timers
    modifier: Modifier = Modifier,
    bottomPadding: Dp = 0.dp,
) {
    // Enabled only while backEnabled; when it fires, onClose runs and the overlay does nothing
    // else with that back press.
    BackHandler(enabled = backEnabled, onBack = onClose)

    // Scope tied to this composition, so hide timers launched in it are cancelled when the overlay
    // leaves composition.
    val scope = rememberCoroutineScope()
    // requestRootFocus requests focus through this requester; the caller's focusRequester is
    // attached to the same root node.
    val rootFocusRequester = remember { FocusRequester() }
    // Reset controlsVisible when the session changes — controls start hidden
    val controlsVisible = remember(controlsSessionKey) { mutableStateOf(false) }
    // One holder for the pending auto-hide job; every show, keep and force-hide path cancels
    // through it, so at most one timer is referenced at a time.
    val hideJob: MutableState<Job?> = remember { mutableStateOf(null) }

    // Bidirectional focus navigation between bottom controls and top icons.
    val bottomControlsFocusRequester = remember { FocusRequester() }
    // Exactly three requesters, one per icon in PlayerActionIconsRow in order; the coerceIn below
    // and the < 2 bound in the key handler rely on this count.
    val iconFocusRequesters = remember { List(3) { FocusRequester() } }
    // Starts on the bottom bar and is not reset when the chrome hides, so showing it again
    // restores the last zone unless a key moves it.
    val focusZone = remember { mutableStateOf(ControlsFocusZone.BOTTOM_CONTROLS) }
    // Track the last top icon index so we can restore it on re-entry.
    val currentTopIconIndex = remember { mutableStateOf(0) }
    // When autoShowControls or its key changes, show immediately.
    LaunchedEffect(autoShowControlsKey, autoShowControls) {
        // Key 0 counts as no request, so the first composition does not show controls;
        // keepControlsVisible is the value captured when this effect launched.
        if (autoShowControls && autoShowControlsKey > 0) {
            showControlsTemporarily(keepControlsVisible = keepControlsVisible, controlsVisible = controlsVisible, hideJob = hideJob, scope = scope)
        }
    }

    // Show controls on user activity.
    LaunchedEffect(activityKey) {
        // Zero is the default and means no activity yet; each increment relaunches this effect,
        // shows the chrome and restarts the 5 second timer.
        if (activityKey > 0) {
            showControlsTemporarily(keepControlsVisible = keepControlsVisible, controlsVisible = controlsVisible, hideJob = hideJob, scope = scope)
        }
    }

    // When keepControlsVisible becomes true, cancel any
    // in-flight hide job so timers don't interfere with sticky controls.
    LaunchedEffect(keepControlsVisible) {
        if (keepControlsVisible) {
            // Only the timer is dropped; visibility is untouched, so hidden controls stay hidden
            // until another show path runs.
            hideJob.value?.cancel()
        }
    }

    // Force-hide controls immediately and cancel any pending hide timers.
    LaunchedEffect(forceHideControlsKey) {
        if (forceHideControlsKey > 0) {
            // Cancelling first drops the pending timer; the false value written next restarts the
            // root-focus effect below.
            hideJob.value?.cancel()
            controlsVisible.value = false
        }
    }

    // Notify parent when controls visibility changes.
    val controlsVisibleState = controlsVisible.value
    // Keyed on the value read above, so it runs once on first composition (reporting false) and
    // again on each flip; writing the same value twice does not notify again.
    LaunchedEffect(controlsVisibleState) {
        onControlsVisibilityChanged(controlsVisible.value)
    }

    LaunchedEffect(controlsSessionKey, shouldCaptureFocus) {
        if (shouldCaptureFocus) {
            // Relaunches on a new session or capture change and waits 50 ms before taking root
            // focus, instead of requesting in the same pass.
            delay(50)
            requestRootFocus(focusRequester, rootFocusRequester)
        }
    }
    // When controls are hidden, wait a frame for the chrome to leave the tree, then take root focus.
    LaunchedEffect(shouldCaptureFocus, controlsVisible.value) {
        // Nothing to do while the overlay is not meant to hold focus.
        if (!shouldCaptureFocus) return@LaunchedEffect
        if (!controlsVisible.value) {
            // 16 ms is about one frame at 60 Hz.
            delay(16)
            requestRootFocus(focusRequester, rootFocusRequester)
        }
    }

    // Both requesters target this box; onPreviewKeyEvent sees each key before the focused child
    // does, so keys can be consumed here even while an icon or the bar holds focus.
    Box(
        modifier = modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .focusRequester(rootFocusRequester)
            // Root is focusable only while it should capture focus.
            .focusable(enabled = shouldCaptureFocus)
            .onPreviewKeyEvent(
                ValsaFenOverlayKeyHandler(
                    onTogglePlayPause = onTogglePlayPause,
                    onSeekBy = onSeekBy,
                    onNavigateToChannels = onNavigateToChannels,
                    controlsVisible = controlsVisible,
                    focusZone = focusZone,
                    currentTopIconIndex = currentTopIconIndex,
                    keepControlsVisible = keepControlsVisible,
                    scope = scope,
                    hideJob = hideJob,
                    bottomControlsFocusRequester = bottomControlsFocusRequester,
                    iconFocusRequesters = iconFocusRequesters,
                    focusRequester = focusRequester,
                    rootFocusRequester = rootFocusRequester,
                ),
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // Dims the video with a 35% black scrim and centres a spinner; because it comes first in
        // the Box, it is drawn under the chrome.
        if (state.isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.35f)),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }
        }
        // The chrome's focus targets exist only while it is composed, which is why the focus
        // requests in this composable are delayed.
        AnimatedVisibility(visible = controlsVisible.value, enter = fadeIn(), exit = fadeOut()) {
            PlayerChromeOverlayContent(
                title = state.title,
                bottomPadding = bottomPadding,
                uiState = state,
                iconFocusRequesters = iconFocusRequesters,
                controlsFocusRequester = bottomControlsFocusRequester,
                onTogglePlayPause = onTogglePlayPause,
                onSeekTo = onSeekTo,
            )
        }
        // While controls are shown, move focus to the current zone after a frame.
        LaunchedEffect(controlsVisible.value, focusZone.value, currentTopIconIndex.value) {
            // Hidden chrome has no targets; the root-focus effects above cover that case.
            if (!controlsVisible.value) return@LaunchedEffect
            // Waits a frame so freshly shown chrome nodes are attached before focus is requested
            // on them.
            delay(16)
            when (focusZone.value) {
                ControlsFocusZone.BOTTOM_CONTROLS -> bottomControlsFocusRequester.requestFocus()
                ControlsFocusZone.TOP_ICONS -> {
                    // Clamps an out-of-range index before indexing, e.g. 5 becomes 2 and -1
                    // becomes 0.
                    val initialIndex = currentTopIconIndex.value.coerceIn(0, iconFocusRequesters.lastIndex)
                    iconFocusRequesters[initialIndex].requestFocus()
                }
            }
        }
    }
}

/** Where focus sits while the controls show: the bottom controls bar or the top action icons. */
internal enum class ControlsFocusZone { BOTTOM_CONTROLS, TOP_ICONS }

/** Auto-hide delay of the controls after the last activity. */
private const val CONTROLS_AUTO_HIDE_MS = 5_000L

/**
 * Shows the controls and restarts the auto-hide timer; sticky controls get no timer. The one
 * hideJob holder means a new call always replaces the pending hide.
 */
internal fun showControlsTemporarily(
    keepControlsVisible: Boolean,
    scope: CoroutineScope,
    controlsVisible: MutableState<Boolean>,
    hideJob: MutableState<Job?>,
) {
    // Visible first, then the old timer is cancelled, so a second call 2 s after the first pushes
    // the hide to 5 s after the second call.
    controlsVisible.value = true
    hideJob.value?.cancel()
    // Sticky mode stores null, leaving no job for later cancels to touch; otherwise the hide runs
    // in the scope passed in.
    hideJob.value = if (keepControlsVisible) null else scope.launch {
        delay(CONTROLS_AUTO_HIDE_MS)
        controlsVisible.value = false
    }
}

/** Both requesters sit on the overlay's root node; the overlay's own one takes focus there. */
internal fun requestRootFocus(focusRequester: FocusRequester, rootFocusRequester: FocusRequester) {
    rootFocusRequester.requestFocus()
}

private fun sliderPositionValue(sliderPosition: MutableState<Float>): Float = sliderPosition.value

// Handles D-pad and media keys for the player overlay; returns true when the key was consumed.
internal fun handleFireTvKeysForOverlay(
    e: ComposeKeyEvent,
    controlsVisible: Boolean,
    currentZone: ControlsFocusZone,
    currentTopIconIndex: Int,
    onTopIconIndexChange: (Int) -> Unit,
    onZoneChange: (ControlsFocusZone) -> Unit,
    setControlsVisible: (Boolean) -> Unit,
    showControlsTemporarily: () -> Unit,
    requestBottomControlsFocus: () -> Unit,
    requestTopIconsFocus: (Int) -> Unit,
    requestRootFocus: () -> Unit,
    onTogglePlayPause: () -> Unit,
    onSeekBy: (Double) -> Unit,
    onNavigateToChannels: () -> Unit,
): Boolean {
    // Only key-down is handled and key-up passes on unconsumed, so a press acts once, plus once
    // per auto-repeat while held.
    if (e.type != KeyEventType.KeyDown) {
        return false
    }
    // Reads the platform key code and repeat count, because media keys are matched against
    // android.view.KeyEvent constants.
    val event = e.nativeKeyEvent
    val code = event.keyCode
    // A held key sends key-down events with repeatCount 1, 2, and so on; only the UP branch looks
    // at this.
    val isRepeat = event.repeatCount > 0

    // Sets visibility and restarts the auto-hide timer together; both come from the caller, so the
    // timer logic stays outside this function.
    fun showControlsOnly() {
        setControlsVisible(true)
        showControlsTemporarily()
    }

    return when (code) {
        KeyEvent.KEYCODE_BACK -> {
            // With chrome shown, back hides it, returns focus to the root and is consumed; with
            // chrome hidden it returns false so the press goes on to other handlers such as
            // BackHandler.
            if (controlsVisible) {
                setControlsVisible(false)
                requestRootFocus()
                true
            } else {
                false
            }
        }

        KeyEvent.KEYCODE_DPAD_UP -> {
            // The first UP only reveals the chrome with the bottom zone selected; this branch
            // makes no focus request itself.
            if (!controlsVisible) {
                showControlsOnly()
                onZoneChange(ControlsFocusZone.BOTTOM_CONTROLS)
            } else {
                showControlsOnly()
                // Holding the key down does not keep moving focus upwards.
                if (!isRepeat) {
                    // Bottom to top always lands on icon 0; UP while already on the icons only
                    // refreshes the timer.
                    when (currentZone) {
                        ControlsFocusZone.BOTTOM_CONTROLS -> {
                            onZoneChange(ControlsFocusZone.TOP_ICONS)
                            onTopIconIndexChange(0)
                            requestTopIconsFocus(0)
                        }
                        ControlsFocusZone.TOP_ICONS -> Unit
                    }
                }
            }
            // UP is consumed in every case.
            true
        }

        KeyEvent.KEYCODE_DPAD_DOWN -> {
            // DOWN with chrome hidden, or from the bottom bar, leaves for the channel list; from
            // the icons it only steps back to the bar and does not restart the timer.
            if (!controlsVisible) {
                onNavigateToChannels()
            } else {
                when (currentZone) {
                    ControlsFocusZone.BOTTOM_CONTROLS -> onNavigateToChannels()
                    ControlsFocusZone.TOP_ICONS -> {
                        onZoneChange(ControlsFocusZone.BOTTOM_CONTROLS)
                        requestBottomControlsFocus()
                    }
                }
            }
            true
        }

        KeyEvent.KEYCODE_DPAD_LEFT,
        KeyEvent.KEYCODE_MEDIA_PREVIOUS,
        KeyEvent.KEYCODE_MEDIA_REWIND,
        -> {
            // Only D-pad LEFT moves between icons, while PREVIOUS and REWIND still seek when an
            // icon has focus; at index 0 LEFT is consumed and does nothing.
            if (currentZone == ControlsFocusZone.TOP_ICONS && code == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (currentTopIconIndex > 0) {
                    val next = currentTopIconIndex - 1
                    onTopIconIndexChange(next)
                    requestTopIconsFocus(next)
                }
            } else {
                // Otherwise the press reveals the chrome, moves focus to the bar and asks the
                // caller to seek by -10.0 seconds, e.g. from 95 s towards 85 s.
                showControlsOnly()
                onZoneChange(ControlsFocusZone.BOTTOM_CONTROLS)
                requestBottomControlsFocus()
                onSeekBy(-10.0)
            }
            true
        }

        KeyEvent.KEYCODE_DPAD_RIGHT,
        KeyEvent.KEYCODE_MEDIA_NEXT,
        KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,
        -> {
            if (currentZone == ControlsFocusZone.TOP_ICONS && code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // 2 is the last index of the three icons, so at index 2 RIGHT is consumed without
                // moving.
                if (currentTopIconIndex < 2) {
                    val next = currentTopIconIndex + 1
                    onTopIconIndexChange(next)
                    requestTopIconsFocus(next)
                }
            } else {
                showControlsOnly()
                onZoneChange(ControlsFocusZone.BOTTOM_CONTROLS)
                requestBottomControlsFocus()
                // Mirrors the left branch with +10.0 seconds.
                onSeekBy(10.0)
            }
            true
        }

        KeyEvent.KEYCODE_DPAD_CENTER,
        KeyEvent.KEYCODE_ENTER,
        KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
        KeyEvent.KEYCODE_MEDIA_PLAY,
        KeyEvent.KEYCODE_MEDIA_PAUSE,
        -> {
            // Both branches show the chrome and select the bottom zone; only the visible case
            // requests bar focus at once, and playback toggles even on the press that reveals the
            // chrome.
            if (!controlsVisible) {
                showControlsOnly()
                onZoneChange(ControlsFocusZone.BOTTOM_CONTROLS)
            } else {
                showControlsOnly()
                onZoneChange(ControlsFocusZone.BOTTOM_CONTROLS)
                requestBottomControlsFocus()
            }
            // Every key in this group toggles, whatever the chrome state.
            onTogglePlayPause()
            true
        }

        else -> false
    }
}

/**
 * Title at the top, action icons and the controls bar pushed to the bottom by a flexible spacer.
 */
@Composable
private fun PlayerChromeOverlayContent(
    title: String,
    bottomPadding: Dp,
    uiState: ValsaFenOverlayUiState,
    iconFocusRequesters: List<FocusRequester>,
    controlsFocusRequester: FocusRequester,
    onTogglePlayPause: () -> Unit,
    onSeekTo: (fraction: Double) -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        // bottomPadding shifts the icons and the bar up together.
        Column(Modifier.fillMaxSize().padding(bottom = bottomPadding)) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 16.dp),
            ) {
                Text(title, color = Color.White)
            }
            Spacer(Modifier.weight(1f))
            PlayerActionIconsRow(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 36.dp,
                        end = 36.dp,
                        top = 12.dp,
                        bottom = 20.dp,
                    ),
                iconFocusRequesters = iconFocusRequesters,
            )

            // The requester and focusable sit on the bar's outer modifier, which makes the whole
            // bar the focus target for the bottom zone.
            PlayerControlsBarUi(
                uiState = uiState,
                modifier =
                    Modifier
                        .focusRequester(controlsFocusRequester)
                        .focusable()
                        .padding(bottom = 0.dp),
                onTogglePlayPause = onTogglePlayPause,
                onSeekTo = onSeekTo,
            )
        }
    }
}

// Row of circular action icons (chat, multi view, watch party), each bound to its focus requester.
@Composable
private fun PlayerActionIconsRow(
    modifier: Modifier = Modifier,
    iconFocusRequesters: List<FocusRequester>
) {
    // Icons pack to the end with 10 dp gaps, and their left-to-right order matches requester
    // indices 0, 1 and 2, which LEFT and RIGHT step through.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ActionCircleIcon(
            iconRes = R.drawable.chat,
            contentDescription = "Chat",
            modifier = Modifier.focusRequester(iconFocusRequesters[0]),
            onClick = {}
        )

        ActionCircleIcon(
            iconRes = R.drawable.easelive,
            contentDescription = "Multi view",
            modifier = Modifier.focusRequester(iconFocusRequesters[1]),
            onClick = {}
        )

        ActionCircleIcon(
            iconRes = R.drawable.favorites,
            contentDescription = "Watch party",
            modifier = Modifier.focusRequester(iconFocusRequesters[2]),
            onClick = {}
        )
    }
}

/**
 * A 45 dp round button whose look follows its own focus: focused, it shows a white icon, a 25%
 * white fill, a 1 dp white border and a shadow; unfocused, a 55% white icon on 55% black.
 */
@Composable
private fun ActionCircleIcon(
    iconRes: Int,
    contentDescription: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    var focused by remember { mutableStateOf(false) }
    val iconTint = if (focused) Color.White else Color.White.copy(alpha = 0.55f)
    val circleBackground = if (focused) Color.White.copy(alpha = 0.25f) else Color.Black.copy(alpha = 0.55f)

    // onFocusChanged comes before focusable in the chain so it reports that focusable's state; the
    // 10 dp padding sits inside the click area, leaving 25 dp for the 20 dp icon.
    Box(
        modifier = modifier
            .size(45.dp)
            .graphicsLayer {
                // The layer clips to a circle so the shadow and the content follow the round
                // shape.
                shadowElevation = if (focused) 22f else 0f
                clip = true
                shape = CircleShape
            }
            .background(circleBackground, CircleShape)
            .border(
                width = if (focused) 1.dp else 0.dp,
                color = if (focused) Color.White else Color.Transparent,
                shape = CircleShape
            )
            .clickable(onClick = onClick)
            .padding(10.dp)
            .onFocusChanged { focused = it.isFocused }
            .focusable(),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = contentDescription,
            tint = iconTint,
            modifier = Modifier.size(20.dp)
        )
    }
}

@Composable
private fun ActionCircleIcon(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    icon: @Composable () -> Unit,
) {
    var focused by remember { mutableStateOf(false) }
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
                    false
                }
            },
        contentAlignment = Alignment.Center,
    ) { icon() }
}

/**
 * Shows elapsed time, the slider and total time in one row, converting seconds to a slider
 * fraction and a released drag back to seconds.
 */
@Composable
private fun PlayerControlsBarUi(
    uiState: ValsaFenOverlayUiState,
    modifier: Modifier = Modifier,
    onTogglePlayPause: () -> Unit,
    onSeekTo: (Double) -> Unit,
) {
    // Non-finite, zero or negative durations become 0.0, which pins the slider at the start.
    val duration = uiState.durationSec.takeIf { it.isFinite() && it > 0.0 } ?: 0.0
    val current = uiState.currentTimeSec.coerceAtLeast(0.0)
    // E.g. 90 s of 360 s gives 0.25; a position past the end clamps to 1.
    val sliderPos = if (duration > 0.0) (current / duration).toFloat().coerceIn(0f, 1f) else 0f
    // Keyed on sliderPos, so each new playback fraction creates fresh state seeded with it; drags
    // write into this state.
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
            // formatTime gets the raw values, so negative or non-finite times show as 00:00.
            Text(
                text = formatTime(uiState.currentTimeSec),
                modifier = Modifier.widthIn(min = 60.dp),
                color = Color.White,
            )
            Spacer(modifier = Modifier.width(14.dp))
            // A drag only moves the local position; the seek happens once, on release, as fraction
            // times duration, e.g. 0.5 of 360 s asks for 180.0, and with duration 0 the target is
            // 0.0.
            TheoSliderWithThumbUi(
                progress = sliderPosition,
                isPlaying = uiState.isPlaying,
                onDrag = {
                    isUserDragging = true
                    sliderPosition = it
                },
                onDragFinished = {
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
        // Writes the playback fraction into the slider state only when no drag is in progress.
        if (!isUserDragging) {
            sliderPosition = sliderPos
        }
    }
}

private fun isUserDragging(userDragging: MutableState<Boolean>): Boolean {
    return userDragging.value
}

private fun setUserDragging(userDragging: MutableState<Boolean>, value: Boolean) {
    userDragging.value = value
}

private fun onDragFinishedSeek(
    duration: Double,
    onSeekTo: (Double) -> Unit,
    userDragging: MutableState<Boolean>,
    sliderPosition: MutableState<Float>
) {
    setUserDragging(userDragging, false)
    if (duration > 0.0) {
        onSeekTo(sliderPositionValue(sliderPosition) * duration)
    }
}

/**
 * Draws a 5 dp rounded track with the played part filled, inside a box as tall as the 20 dp thumb.
 */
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

    Box(
        modifier = modifier
            .height(thumbSize)
            .fillMaxWidth()
    ) {
        // Clamped once and used for both the drawn fill and the Slider value, so a progress of 1.3
        // draws and reports 1.0.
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
            // fillMaxWidth(p) makes the fill p of the track width from the left edge, e.g. 0.25
            // fills a quarter.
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
                    // Shows the pause icon while playing and the play icon otherwise, sized to 35%
                    // of the thumb, 7 dp.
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
 * Formats whole seconds as minutes and seconds with no hour field, e.g. 3725.9 becomes 62:05.
 */
private fun formatTime(sec: Double): String {
    // NaN, infinities and negative values all show as 00:00.
    if (!sec.isFinite() || sec < 0.0) return "00:00"
    // toLong drops the fraction, so 59.9 shows as 00:59.
    val total = sec.toLong()
    val m = total / 60
    val s = total % 60
    return "%02d:%02d".format(m, s)
}
