/*
 * Immutable snapshot of overlay display data, with playback position and duration in seconds.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

data class ValsaFenOverlayUiState(
    val title: String,
    val isLoading: Boolean,
    val isPlaying: Boolean,
    val currentTimeSec: Double,
    val durationSec: Double
)
