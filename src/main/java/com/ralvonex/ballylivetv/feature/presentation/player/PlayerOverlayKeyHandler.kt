/*
 * Adapts Compose key events for the player overlay to the shared Fire TV key routine, passing the
 * underlying Android event. The overlay's visibility, focus zone and selected top icon are read
 * from their MutableState holders when each key arrives. They are written back through setter
 * lambdas, so the next event and any composition reading the same holders see the change.
 * Temporary display of the controls is delegated to a helper that uses the given scope and the
 * hideJob holder. Focus moves go through the supplied requesters.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import com.valsafen.android.api.player.Player as ValsaFen
import com.valsafen.android.ui.Player as UIPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Key handler for the player overlay: forwards each key event to [handleFireTvKeysForTheo]
 * together with the overlay's current state and its focus and visibility callbacks.
 */
internal class PlayerOverlayKeyHandler(
    private val uiPlayer: UIPlayer?,
    private val theo: ValsaFen?,
    private val controlsVisibleInternal: MutableState<Boolean>,
    private val focusZone: MutableState<ControlsFocusZone>,
    private val currentTopIconIndex: MutableState<Int>,
    private val onControlsVisibleChange: (Boolean) -> Unit,
    private val scope: CoroutineScope,
    private val hideJob: MutableState<Job?>,
    private val bottomControlsFocusRequester: FocusRequester,
    private val iconFocusRequesters: List<FocusRequester>,
    private val externalFocusRequester: FocusRequester,
    private val rootFocusRequester: FocusRequester,
) : (KeyEvent) -> Boolean {

    /**
     * Because the class implements the function type (KeyEvent) -> Boolean, an instance can be
     * passed wherever such a lambda is expected. The Boolean comes straight from
     * handleFireTvKeysForTheo.
     */
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // The state arguments are snapshots of each holder's value at this call, while the setters
        // write the holders directly. A change made during one event is therefore only visible as
        // an argument on the next event. An out-of-range index, for example 5 with three
        // requesters, makes getOrNull return null, so requestTopIconFocus does nothing instead of
        // throwing.
        return handleFireTvKeysForTheo(
            event = keyEvent.nativeKeyEvent,
            uiPlayer = uiPlayer,
            theo = theo,
            controlsVisible = controlsVisibleInternal.value,
            focusZone = focusZone.value,
            currentTopIconIndex = currentTopIconIndex.value,
            setCurrentTopIconIndex = { currentTopIconIndex.value = it },
            setFocusZone = { focusZone.value = it },
            setControlsVisible = { shouldShow ->
                setControlsVisibleInternal(
                    onControlsVisibleChange = onControlsVisibleChange,
                    controlsVisibleInternal = controlsVisibleInternal,
                    shouldShow = shouldShow,
                )
            },
            showControlsTemporarily = {
                showControlsTemporarily(
                    scope = scope,
                    onControlsVisibleChange = onControlsVisibleChange,
                    controlsVisibleInternal = controlsVisibleInternal,
                    hideJob = hideJob,
                )
            },
            requestBottomPrimaryFocus = { bottomControlsFocusRequester.requestFocus() },
            requestTopIconFocus = { index ->
                iconFocusRequesters.getOrNull(index)?.requestFocus()
            },
            restoreRootFocus = {
                requestRootFocus(externalFocusRequester, rootFocusRequester)
            },
        )
    }
}
