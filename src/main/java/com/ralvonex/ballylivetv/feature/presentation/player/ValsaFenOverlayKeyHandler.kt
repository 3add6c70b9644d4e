/*
 * Turns remote-key events into overlay actions by passing each event, with the overlay's current
 * state, to handleFireTvKeysForOverlay. Because the class implements (KeyEvent) -> Boolean, an
 * instance can be used wherever a plain key lambda is expected. For every event it reads the three
 * MutableState values fresh. It then hands over setters that write back into those same states, so
 * any zone, icon index or visibility change carries over to the next key press. Focus and
 * visibility requests go to the injected FocusRequesters and helper functions.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Key listener for the player overlay: forwards remote-key events to [handleFireTvKeysForOverlay]
 * together with the overlay's current state and its focus and visibility callbacks.
 */
internal class ValsaFenOverlayKeyHandler(
    private val onTogglePlayPause: () -> Unit,
    private val onSeekBy: (Double) -> Unit,
    private val onNavigateToChannels: () -> Unit,
    private val controlsVisible: MutableState<Boolean>,
    private val focusZone: MutableState<ControlsFocusZone>,
    private val currentTopIconIndex: MutableState<Int>,
    private val keepControlsVisible: Boolean,
    private val scope: CoroutineScope,
    private val hideJob: MutableState<Job?>,
    private val bottomControlsFocusRequester: FocusRequester,
    private val iconFocusRequesters: List<FocusRequester>,
    private val focusRequester: FocusRequester,
    private val rootFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {

    /**
     * Returns the handler's Boolean result unchanged.
     */
    override fun invoke(event: KeyEvent): Boolean = handleKey(event)

    /**
     * Only the current values of controlsVisible, focusZone and currentTopIconIndex are passed as
     * snapshots, while showControlsTemporarily receives the MutableStates themselves, so it can
     * hide the controls and replace hideJob later from scope. requestTopIconsFocus uses getOrNull,
     * so an out-of-range index, such as 5 with three requesters, requests no focus instead of
     * throwing.
     */
    private fun handleKey(e: KeyEvent): Boolean = handleFireTvKeysForOverlay(
        e,
        controlsVisible = controlsVisible.value,
        currentZone = focusZone.value,
        currentTopIconIndex = currentTopIconIndex.value,
        onTopIconIndexChange = { currentTopIconIndex.value = it },
        onZoneChange = { focusZone.value = it },
        setControlsVisible = { controlsVisible.value = it },
        showControlsTemporarily = {
            showControlsTemporarily(
                keepControlsVisible = keepControlsVisible,
                scope = scope,
                controlsVisible = controlsVisible,
                hideJob = hideJob
            )
        },
        requestBottomControlsFocus = { bottomControlsFocusRequester.requestFocus() },
        requestTopIconsFocus = { index ->
            iconFocusRequesters.getOrNull(index)?.requestFocus()
        },
        requestRootFocus = { requestRootFocus(focusRequester, rootFocusRequester) },
        onTogglePlayPause = onTogglePlayPause,
        onSeekBy = onSeekBy,
        onNavigateToChannels = onNavigateToChannels
    )
}
