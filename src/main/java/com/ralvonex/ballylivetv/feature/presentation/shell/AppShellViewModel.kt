/*
 * Holds the app shell's screen state in one StateFlow that the UI reads, and changes it only
 * through atomic update calls that copy the current UiState. Creating the ViewModel starts two
 * coroutines in viewModelScope: one loads the default channel for background autoplay, and the
 * other hides placeholders after five seconds. Autoplay loading first marks the state as loading.
 * It then calls the injected use case and replaces the whole AutoplayState with either a playing
 * channel or an error.
 */
package com.ralvonex.ballylivetv.feature.presentation.shell

import android.os.SystemClock
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import com.ralvonex.ballylivetv.feature.domain.usecase.GetDefaultChannelUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class AppShellViewModel @Inject constructor(
    private val getDefaultChannel: GetDefaultChannelUseCase
) : ViewModel() {

    /**
     * The defaults describe a fresh shell: the Home hub, idle autoplay, visible placeholders,
     * nothing to continue and a splash not yet shown.
     */
    data class UiState(
        val selectedHub: HubScreen = HubScreen.Home,
        val autoplay: AutoplayState = AutoplayState(),
        val showPlaceholders: Boolean = true,
        val continueWatching: ContentItem? = null,
        val hasShownSplash: Boolean = false
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    // Recorded at ViewModel creation time for splash timing.
    val splashStartTimeMs: Long = SystemClock.elapsedRealtime()

    init {
        ensureDefaultChannelAutoplay()
        startPlaceholderTimer()
    }

    fun selectHub(hub: HubScreen) {
        _uiState.update { it.copy(selectedHub = hub) }
    }

    fun setContinueWatching(item: ContentItem) {
        _uiState.update { it.copy(continueWatching = item) }
    }

    fun clearContinueWatching() {
        _uiState.update { it.copy(continueWatching = null) }
    }

    /**
     * Marks the splash as shown.
     */
    fun markSplashShown() {
        // Once the flag is true the same state is returned, so the flag only ever moves from false
        // to true.
        _uiState.update { s ->
            if (s.hasShownSplash) s
            else s.copy(hasShownSplash = true)
        }
    }

    /**
     * If we don't have playback yet, load the default channel in the background.
     */
    fun ensureDefaultChannelAutoplay() {
        val current = _uiState.value.autoplay
        if (current.isLoading) return
        // The reload is skipped only when playing with a non-blank URL, so a playing state whose
        // channel is null or has a blank URL loads again.
        if (current.isPlaying && current.channel?.playbackUrl?.isNotBlank() == true) return

        loadDefaultAutoplayForNonAuth()
    }

    /**
     * Loads the default channel for unauthenticated background playback.
     */
    fun loadDefaultAutoplayForNonAuth() {
        viewModelScope.launch {
            // The existing channel and playing flag stay in place while loading, and only the
            // previous error is cleared.
            _uiState.update { state ->
                state.copy(
                    autoplay = state.autoplay.copy(
                        isLoading = true,
                        error = null,
                        isPlaying = state.autoplay.isPlaying
                    )
                )
            }

            // Each outcome builds a new AutoplayState rather than copying, so success drops any
            // old error and failure drops the channel and sets isPlaying to false.
            getDefaultChannel()
                .onSuccess { playbackInfo ->
                    _uiState.update { state ->
                        state.copy(
                            autoplay = AutoplayState(
                                isLoading = false,
                                isPlaying = true,
                                error = null,
                                channel = playbackInfo
                            )
                        )
                    }
                }
                .onFailure { throwable ->
                    _uiState.update { state ->
                        state.copy(
                            autoplay = AutoplayState(
                                isLoading = false,
                                isPlaying = false,
                                error = throwable.message ?: "Failed to load default channel",
                                channel = null
                            )
                        )
                    }
                }
        }
    }

    private fun startPlaceholderTimer() {
        viewModelScope.launch {
            // Placeholders are hidden 5000 ms after creation; the coroutine is cancelled with
            // viewModelScope if the ViewModel is cleared first.
            delay(5000)
            _uiState.update { it.copy(showPlaceholders = false) }
        }
    }

    fun retryAutoplay() {
        // Calls the loader directly, skipping the loading and playing checks in
        // ensureDefaultChannelAutoplay.
        loadDefaultAutoplayForNonAuth()
    }
}
