/*
 * Keeps one ValsaFenView for the whole app, together with the state callers asked for: the stream
 * URL, whether it should play, and mute. Each control call records that state first, then forwards
 * it to the player if the view exists. If the view does not exist yet, the call does nothing more,
 * and getOrCreateView later replays the recorded state onto the new player. Every host shares the
 * one view.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.ui.ValsaFenView
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The one player view, shared by the shell's background layer and the full-screen player, and
 * the controls on its player. Calls made before the view exists are applied when it is created.
 */
@Singleton
class BackgroundValsaFenController @Inject constructor() {

    private var view: ValsaFenView? = null
    private var url: String? = null
    private var wantsPlay = false
    private var muted = false

    /** Created once, with the licence of the first call; later calls return the same view. */
    fun getOrCreateView(context: Context, license: String): View =
        view ?: ValsaFenView(context, ValsaFenConfig(license)).also {
            view = it
            it.player.isMuted = muted
            // The source is set before play() below, so a replayed play request has something to
            // play.
            url?.let { u -> it.player.source = source(u) }
            if (wantsPlay) it.player.play()
        }

    /**
     * An Android view can have only one parent, so a host calls this before adding the shared
     * view. It does nothing when there is no view or no ViewGroup parent.
     */
    fun detachFromParentIfNeeded() {
        val v = view ?: return
        (v.parent as? ViewGroup)?.removeView(v)
    }

    /** A new URL replaces the source; the same URL keeps its position. Either way it plays. */
    fun play(url: String) {
        if (url != this.url) {
            this.url = url
            view?.player?.source = source(url)
        }
        // The wish to play is stored even with no view, so a later getOrCreateView starts
        // playback.
        wantsPlay = true
        view?.player?.play()
    }

    fun pause() {
        wantsPlay = false
        view?.player?.pause()
    }

    /** Plays again what was set, if anything was. */
    fun resumeIfPossible() {
        // If no URL was ever set, nothing changes and wantsPlay keeps its old value.
        if (url != null) {
            wantsPlay = true
            view?.player?.play()
        }
    }

    fun setMuted(muted: Boolean) {
        this.muted = muted
        view?.player?.isMuted = muted
    }

    fun togglePlayPause() {
        if (isPlayingNow()) pause() else resumeIfPossible()
    }

    /** Never before 0, nor past the end when the duration is known. */
    fun seekTo(seconds: Double) {
        val player = view?.player ?: return
        // A NaN or infinite duration leaves no upper bound. With a duration of 90, seekTo(100.0)
        // lands on 90 and seekTo(-5.0) lands on 0.
        val end = player.duration.takeIf { it.isFinite() } ?: Double.MAX_VALUE
        player.currentTime = seconds.coerceIn(0.0, end)
    }

    fun seekBy(deltaSeconds: Double) = seekTo(currentTimeSec + deltaSeconds)

    fun isBufferingNow(): Boolean {
        val player = view?.player ?: return false
        return player.source != null && player.readyState < ReadyState.HAVE_FUTURE_DATA
    }

    /**
     * isPaused is compared with false, so having no view counts as not playing.
     */
    fun isPlayingNow(): Boolean = view?.player?.isPaused == false

    val currentTimeSec: Double
        get() = view?.player?.currentTime ?: 0.0

    /** 0 while the duration is unknown. */
    val durationSec: Double
        get() = view?.player?.duration?.takeIf { it.isFinite() } ?: 0.0

    private fun source(url: String) = SourceDescription(listOf(TypedSource(url)))
}
