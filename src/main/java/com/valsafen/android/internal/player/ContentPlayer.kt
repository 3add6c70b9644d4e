/*
 * Defines the contract every content player meets: source loading, playback control, timing and
 * buffering state, tracks, and lifecycle, with PlayerEvent dispatch inherited from
 * EventDispatcherWithAll. Callers read state through properties and change playback through play,
 * pause, currentTime and playbackRate. Loading either goes directly through setSource or is staged
 * with preloadSource and then switchToPreloaded.
 */
package com.valsafen.android.internal.player

import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.latency.LatencyManager
import com.valsafen.android.api.metrics.Metrics
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.PreloadType
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.api.timerange.TimeRanges
import com.valsafen.android.internal.event.EventDispatcherWithAll
import com.valsafen.android.internal.player.track.mediatrack.list.AudioTrackList
import com.valsafen.android.internal.player.track.mediatrack.list.VideoTrackList
import com.valsafen.android.internal.player.track.texttrack.list.TextTrackList
import com.valsafen.android.internal.util.ResultCallback
import java.util.Date

interface ContentPlayer :
    EventDispatcherWithAll<PlayerEvent<*>> {

    val source: SourceDescription
    /**
     * This is read-only to callers, and implementations advance it as data arrives.
     */
    val readyState: ReadyState
    var volume: Double
    var isMuted: Boolean
    val duration: Double
    var currentTime: Double
    var currentProgramDateTime: Date
    val seekable: TimeRanges
    val buffered: TimeRanges
    val played: TimeRanges
    val isPaused: Boolean
    val isEnded: Boolean
    val isSeeking: Boolean
    var playbackRate: Double
    val abr: Abr
    val metrics: Metrics
    val latencyManager: LatencyManager
    val hespApi: HespApi
    var preload: PreloadType
    var aspectRatio: AspectRatio
    val videoWidth: Int
    val videoHeight: Int
    var surface: Surface?
    var renderingTarget: RenderingTarget
    val error: String?

    val audioTracks: AudioTrackList
    val videoTracks: VideoTrackList
    val textTracks: TextTrackList

    /**
     * Reports whether the player has been put into an unusable state.
     */
    val isInvalid: Boolean

    /**
     * The callback receives the outcome once loading completes; it may be null.
     */
    fun setSource(
        source: SourceDescription,
        config: ValsaFenConfig,
        callback: ResultCallback<Void?>?
    )

    /**
     * Stores the source for later without loading it, and switchToPreloaded must come after it.
     */
    fun preloadSource(source: SourceDescription, config: ValsaFenConfig)

    fun switchToPreloaded()

    fun play()
    fun pause()
    /**
     * Returns the player to an empty state that can still load a new source.
     */
    fun reset(callback: ResultCallback<Void?>?)

    /**
     * Ends the player's use, and the callback reports completion.
     */
    fun destroy(callback: ResultCallback<Void?>?)
    fun addIntegration(integration: Integration)
    fun removeIntegration(integration: Integration)
    fun getIntegration(integrationType: IntegrationType): Integration?

    fun invalidatePlayer(exception: ValsaFenException)

    /**
     * Passes an explicit surface together with its pixel size.
     */
    fun setCustomSurface(surface: Surface?, width: Int, height: Int)
}
