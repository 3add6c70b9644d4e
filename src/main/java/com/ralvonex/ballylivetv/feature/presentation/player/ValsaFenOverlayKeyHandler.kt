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
     * Unwraps the Compose event to the platform KeyEvent, and returns the handler's Boolean result
     * unchanged.
     */
    override fun invoke(event: KeyEvent): Boolean = handleKey(event.nativeKeyEvent)

    /**
     * State is read fresh on every key press, and the callbacks write back to the same
     * MutableState holders, so the next event sees the changes. getOrNull makes an out-of-range
     * icon index request no focus instead of throwing. Every auto-hide request shares one hideJob
     * holder.
     */
    private fun handleKey(e: android.view.KeyEvent): Boolean = handleFireTvKeysForOverlay(
        e,
        currentControlsVisible = controlsVisible.value,
        currentFocusZone = focusZone.value,
        currentTopIconIndex = currentTopIconIndex.value,
        onTopIconIndexChange = { currentTopIconIndex.value = it },
        onFocusZoneChange = { focusZone.value = it },
        onControlsVisibleChange = { controlsVisible.value = it },
        onScheduleAutoHide = {
            showControlsTemporarily(
                keepControlsVisible = keepControlsVisible,
                scope = scope,
                controlsVisible = controlsVisible,
                hideJob = hideJob
            )
        },
        onPlayPauseFocus = { bottomControlsFocusRequester.requestFocus() },
        onTopIconFocus = { index ->
            iconFocusRequesters.getOrNull(index)?.requestFocus()
        },
        onRefocusSelf = { requestRootFocus(focusRequester, rootFocusRequester) },
        onPlayPause = onTogglePlayPause,
        onSeekBy = onSeekBy,
        onOpenChannels = onNavigateToChannels
    )
}
