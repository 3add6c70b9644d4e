/*
 * Gives content players a shared base for track lists, aspect ratio, ready-state tracking and
 * preloading, while the members that belong to the layer above them throw NotImplementedError.
 * Ready-state changes go through updateReadyState, which dispatches media-style events either once
 * per load or each time a threshold is crossed upward. preloadSource only stores a source and
 * config, and switchToPreloaded later hands them to the subclass's setSource. reset clears the
 * once-per-load flags and the tracks and drops back to HAVE_NOTHING, so a fresh load fires its
 * events again.
 */
package com.valsafen.android.internal.player

import android.view.Surface
import com.valsafen.android.api.Integration
import com.valsafen.android.api.IntegrationType
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.error.ValsaFenException
import com.valsafen.android.api.event.player.PlayerEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.player.AspectRatio
import com.valsafen.android.api.player.ReadyState
import com.valsafen.android.api.player.RenderingTarget
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.event.EventDispatcher2
import com.valsafen.android.internal.event.player.CanPlayEvent
import com.valsafen.android.internal.event.player.CanPlayThroughEvent
import com.valsafen.android.internal.event.player.LoadedDataEvent
import com.valsafen.android.internal.event.player.LoadedMetadataEvent
import com.valsafen.android.internal.event.player.ReadyStateChangeEvent
import com.valsafen.android.internal.player.track.mediatrack.list.AudioTrackList
import com.valsafen.android.internal.player.track.mediatrack.list.VideoTrackList
import com.valsafen.android.internal.player.track.texttrack.list.TextTrackList
import com.valsafen.android.internal.util.ResultCallback
import java.util.Date

abstract class AbstractContentPlayer : EventDispatcher2<PlayerEvent<*>>(), ContentPlayer {
    /**
     * Always false for this base class.
     */
    override val isInvalid = false

    /**
     * These flags make LOADEDMETADATA and LOADEDDATA fire at most once until reset clears them.
     */
    private var loadedMetadataFired = false
    private var loadedDataFired = false

    override val audioTracks: AudioTrackList = AudioTrackList()
    override val videoTracks: VideoTrackList = VideoTrackList()
    override val textTracks: TextTrackList = TextTrackList()
    override var aspectRatio: AspectRatio = AspectRatio.FIT

    /**
     * Only updateReadyState writes this, so the dispatched events always match the stored value.
     */
    override var readyState: ReadyState = ReadyState.HAVE_NOTHING
        private set

    /**
     * Neither reset nor switchToPreloaded clears these, so calling switchToPreloaded twice loads
     * the same source again.
     */
    private var preloadedSource: SourceDescription? = null
    private var preloadedConfig: ValsaFenConfig? = null

    /**
     * Both the getter and the setter throw.
     */
    override var renderingTarget: RenderingTarget
        get() = throwShouldBeHandledAboveContentPlayer()
        set(renderingTarget) = throwShouldBeHandledAboveContentPlayer()

    override fun addIntegration(integration: Integration) = throwShouldBeHandledAboveContentPlayer()

    override fun removeIntegration(integration: Integration) = throwShouldBeHandledAboveContentPlayer()

    /**
     * Returns null here, while add and remove throw.
     */
    override fun getIntegration(integrationType: IntegrationType): Integration? = null

    /**
     * Drops every listener before emptying the tracks. It leaves the ready state and the preloaded
     * source untouched, then reports completion with a null result.
     */
    override fun destroy(callback: ResultCallback<Void?>?) {
        removeAllEventListeners()
        audioTracks.clear()
        videoTracks.clear()
        textTracks.clear()
        callback?.onResult(null)
    }

    override fun setCustomSurface(surface: Surface?, width: Int, height: Int) = throwShouldBeHandledAboveContentPlayer()

    override fun invalidatePlayer(exception: ValsaFenException) = throwShouldBeHandledAboveContentPlayer()

    override fun preloadSource(source: SourceDescription, config: ValsaFenConfig) {
        preloadedSource = source
        preloadedConfig = config
    }

    override fun switchToPreloaded() {
        // Each check throws IllegalStateException if preloadSource was not called first.
        check(preloadedSource != null) { "Preloaded source is null. Did you forget to call preloadSource() before?" }
        val config = preloadedConfig
        check(config != null) { "Preloaded ValsaFenConfig is null. Did you forget to call preloadSource() before?" }
        // The result of setSource is thrown away through ignoreResult.
        setSource(preloadedSource!!, config, ::ignoreResult)
    }

    override fun reset(callback: ResultCallback<Void?>?) {
        // The flags are cleared first so the next rise in ready state fires LOADEDMETADATA and
        // LOADEDDATA again.
        loadedMetadataFired = false
        loadedDataFired = false
        // This dispatches a ReadyStateChangeEvent only if the state was not already HAVE_NOTHING.
        updateReadyState(ReadyState.HAVE_NOTHING)

        audioTracks.clear()
        videoTracks.clear()
        textTracks.clear()
        callback?.onResult(null)
    }

    /**
     * The comparisons depend on ReadyState's ordering. For example, a jump from HAVE_NOTHING to
     * HAVE_ENOUGH_DATA dispatches LOADEDMETADATA, LOADEDDATA, CANPLAY, CANPLAYTHROUGH and then
     * READYSTATECHANGE, in that order.
     */
    fun updateReadyState(newReadyState: ReadyState) {
        val oldReadyState = readyState
        if (oldReadyState == newReadyState) {
            return
        }

        readyState = newReadyState
        if ((newReadyState >= ReadyState.HAVE_METADATA) && !loadedMetadataFired) {
            dispatchEvent(LoadedMetadataEvent(PlayerEventTypes.LOADEDMETADATA, Date(), currentTime))
            loadedMetadataFired = true
        }
        if ((newReadyState >= ReadyState.HAVE_CURRENT_DATA) && !loadedDataFired) {
            dispatchEvent(LoadedDataEvent(PlayerEventTypes.LOADEDDATA, Date(), currentTime))
            loadedDataFired = true
        }
        // Unlike the once-only events, CANPLAY fires on every upward crossing, so falling below
        // HAVE_FUTURE_DATA and rising again fires it again.
        if ((oldReadyState < ReadyState.HAVE_FUTURE_DATA) && (newReadyState >= ReadyState.HAVE_FUTURE_DATA)) {
            dispatchEvent(CanPlayEvent(PlayerEventTypes.CANPLAY, Date(), currentTime))
        }
        if ((oldReadyState < ReadyState.HAVE_ENOUGH_DATA) && (newReadyState >= ReadyState.HAVE_ENOUGH_DATA)) {
            dispatchEvent(CanPlayThroughEvent(PlayerEventTypes.CANPLAYTHROUGH, Date(), currentTime))
        }

        // This is always dispatched last and carries the new state.
        dispatchEvent(ReadyStateChangeEvent(Date(), currentTime, readyState))
    }

    /**
     * This serves as the no-op completion callback passed to setSource.
     */
    private fun ignoreResult(@Suppress("UNUSED_PARAMETER") result: Void?) = Unit
}
