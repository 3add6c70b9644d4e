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
    // While disabled, back presses pass through to other handlers instead of closing the player.
    BackHandler(enabled = backEnabled, onBack = onClose)

    val scope = rememberCoroutineScope()
    val rootFocusRequester = remember { FocusRequester() }
    // Reset controlsVisible when the session changes — controls start hidden
    val controlsVisible = remember(controlsSessionKey) { mutableStateOf(false) }
    // Not keyed to the session, so one pending hide job is shared across sessions and every show
    // path cancels or replaces it.
    val hideJob: MutableState<Job?> = remember { mutableStateOf(null) }

    // Bidirectional focus navigation between bottom controls and top icons.
    val bottomControlsFocusRequester = remember { FocusRequester() }
    val iconFocusRequesters = remember { List(3) { FocusRequester() } }
    // Focus starts in the bottom controls, and this zone is not reset when the session changes.
    val focusZone = remember { mutableStateOf(ControlsFocusZone.BOTTOM_CONTROLS) }
    // Track the last top icon index so we can restore it on re-entry.
    val currentTopIconIndex = remember { mutableStateOf(0) }
    // When autoShowControls or its key changes, show immediately.
    LaunchedEffect(autoShowControlsKey, autoShowControls) {
        // Key value 0 is the default, so nothing is shown on first composition; only an increment
        // above zero shows the controls.
        if (autoShowControls && autoShowControlsKey > 0) {
            showControlsTemporarily(keepControlsVisible = keepControlsVisible, controlsVisible = controlsVisible, hideJob = hideJob, scope = scope)
        }
    }

    // Show controls on user activity.
    LaunchedEffect(activityKey) {
        // As with the auto-show key, 0 means no activity yet, so the initial composition leaves
        // controls hidden.
        if (activityKey > 0) {
            showControlsTemporarily(keepControlsVisible = keepControlsVisible, controlsVisible = controlsVisible, hideJob = hideJob, scope = scope)
        }
    }

    // When keepControlsVisible becomes true, cancel any
    // in-flight hide job so timers don't interfere with sticky controls.
    LaunchedEffect(keepControlsVisible) {
        if (keepControlsVisible) {
            // This only stops the timer; it does not show the controls by itself.
            hideJob.value?.cancel()
        }
    }

    // Force-hide controls immediately and cancel any pending hide timers.
    LaunchedEffect(forceHideControlsKey) {
        if (forceHideControlsKey > 0) {
            hideJob.value?.cancel()
            // Cancel first so a pending job cannot later change visibility after this forced hide.
            controlsVisible.value = false
        }
    }

    // Notify parent when controls visibility changes.
    val controlsVisibleState = controlsVisible.value
    LaunchedEffect(controlsVisibleState) {
        // This also runs on first composition, so the parent always receives the initial hidden
        // state.
        onControlsVisibilityChanged(controlsVisible.value)
    }

    LaunchedEffect(controlsSessionKey, shouldCaptureFocus) {
        if (shouldCaptureFocus) {
            // The short wait lets the focusable modifier, enabled by shouldCaptureFocus in this
            // same composition, take effect before focus is requested. Keying on
            // controlsSessionKey re-requests root focus for every new session.
            delay(50)
            requestRootFocus(focusRequester, rootFocusRequester)
        }
    }
    // When controls are hidden, wait a frame for the chrome to leave the tree, then take root focus.
    LaunchedEffect(shouldCaptureFocus, controlsVisible.value) {
        if (!shouldCaptureFocus) return@LaunchedEffect
        if (!controlsVisible.value) {
            delay(16)
            requestRootFocus(focusRequester, rootFocusRequester)
        }
    }

    // Two requesters share the root node: the caller's focusRequester lets the parent move focus
    // here, and rootFocusRequester is the one the overlay uses internally.
    Box(
        modifier = modifier
            .fillMaxSize()
            .focusRequester(focusRequester)
            .focusRequester(rootFocusRequester)
            // Root is focusable only while it should capture focus.
            .focusable(enabled = shouldCaptureFocus)
            .onPreviewKeyEvent { e ->
                handleFireTvKeysForOverlay(
                    e = e,
                    controlsVisible = controlsVisible.value,
                    currentZone = focusZone.value,
                    currentTopIconIndex = currentTopIconIndex.value,
                    onTopIconIndexChange = { currentTopIconIndex.value = it },
                    onZoneChange = { focusZone.value = it },
                    setControlsVisible = { controlsVisible.value = it },
                    showControlsTemporarily = {
                        showControlsTemporarily(keepControlsVisible = keepControlsVisible, controlsVisible = controlsVisible, hideJob = hideJob, scope = scope)
                    },
                    requestBottomControlsFocus = { bottomControlsFocusRequester.requestFocus() },
                    requestTopIconsFocus = { index ->
                        iconFocusRequesters[index.coerceIn(0, iconFocusRequesters.lastIndex)].requestFocus()
                    },
                    requestRootFocus = { requestRootFocus(focusRequester, rootFocusRequester) },
                    onTogglePlayPause = onTogglePlayPause,
                    onSeekBy = onSeekBy,
                    onNavigateToChannels = onNavigateToChannels,
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Drawn before the chrome, so the scrim and spinner sit underneath the controls.
        if (state.isLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.35f)),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator() }
        }
        AnimatedVisibility(visible = controlsVisible.value, enter = fadeIn(), exit = fadeOut()) {
            PlayerChromeOverlayUi(
                title = state.title,
                state = state,
                bottomControlsFocusRequester = bottomControlsFocusRequester,
                iconFocusRequesters = iconFocusRequesters,
                onTogglePlayPause = onTogglePlayPause,
                onSeekTo = onSeekTo,
                bottomPadding = bottomPadding,
            )
        }
        // While controls are shown, move focus to the current zone after a frame.
        LaunchedEffect(controlsVisible.value, focusZone.value, currentTopIconIndex.value) {
            if (!controlsVisible.value) return@LaunchedEffect
            // Waiting a frame lets the chrome enter composition so its focus requesters are
            // attached before requestFocus is called on them.
            delay(16)
            when (focusZone.value) {
                ControlsFocusZone.BOTTOM_CONTROLS -> bottomControlsFocusRequester.requestFocus()
                ControlsFocusZone.TOP_ICONS -> {
                    // Clamp so that a stored index outside the three icons can never index past
                    // the list.
                    val initialIndex = currentTopIconIndex.value.coerceIn(0, iconFocusRequesters.lastIndex)
                    iconFocusRequesters[initialIndex].requestFocus()
                }
            }
        }
    }
}
