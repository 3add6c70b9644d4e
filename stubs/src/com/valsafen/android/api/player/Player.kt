/*
 * Stand-in for the player SDK, which can't be had here (a renderer is not rebuilt): the player
 * keeps the source, paused, muted and current time as they are set, and plays nothing.
 */
package com.valsafen.android.api.player

import com.valsafen.android.api.source.SourceDescription

enum class ReadyState { HAVE_NOTHING, HAVE_METADATA, HAVE_CURRENT_DATA, HAVE_FUTURE_DATA, HAVE_ENOUGH_DATA }

class Player internal constructor() {
    /** Setting a source stops playback and starts again from 0. */
    var source: SourceDescription? = null
        set(value) {
            field = value
            isPaused = true
            currentTime = 0.0
        }

    var isPaused: Boolean = true
        private set

    var isMuted: Boolean = false

    /** Seconds; a seek sets it, and nothing advances it here. */
    var currentTime: Double = 0.0

    /** Seconds; unknown (NaN) since no media is read. */
    val duration: Double = Double.NaN

    val readyState: ReadyState
        get() = if (source == null) ReadyState.HAVE_NOTHING else ReadyState.HAVE_ENOUGH_DATA

    /** Without a source there is nothing to play. */
    fun play() {
        if (source != null) isPaused = false
    }

    fun pause() {
        isPaused = true
    }
}
