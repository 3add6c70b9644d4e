/*
 * Reports playback to the streaming backend as CMCD data. Player, HESP, track, lifecycle and
 * channel events each open a new StateBuilder through pushState, which closes the previous one
 * into the pending states list. An HTTP interceptor adds CMCD-Request, -Object, -Status and
 * -Session headers to outgoing requests on the main dispatcher. For video segment requests it also
 * drains the pending states into a Base64 JSON CMCD-States header. A metrics loop runs while the
 * activity is visible, and destroy closes the open state, appends QUIT, sends what is left to a
 * derived bye URL and unregisters listeners.
 */
package com.valsafen.android.internal.theolive.cmcd

import android.util.Base64
import android.util.Log

import com.valsafen.android.api.event.EventDispatcher
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.player.PauseEvent
import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.api.event.player.PlayingEvent
import com.valsafen.android.api.event.player.WaitingEvent
import com.valsafen.android.api.event.player.theolive.DistributionLoadStartEvent
import com.valsafen.android.api.event.player.theolive.DistributionOfflineEvent
import com.valsafen.android.api.event.player.theolive.EndpointLoadedEvent
import com.valsafen.android.api.event.player.theolive.IntentToFallbackEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEvent
import com.valsafen.android.api.event.player.theolive.TheoLiveEventTypes
import com.valsafen.android.api.event.track.mediatrack.audio.list.AudioTrackListEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.ActiveQualityChangedEvent
import com.valsafen.android.api.event.track.mediatrack.video.VideoTrackEventTypes
import com.valsafen.android.api.event.track.mediatrack.video.list.AddTrackEvent
import com.valsafen.android.api.event.track.mediatrack.video.list.VideoTrackListEventTypes
import com.valsafen.android.api.hesp.HespApi
import com.valsafen.android.api.network.http.HTTPInterceptor
import com.valsafen.android.api.network.http.InterceptableHTTPRequest
import com.valsafen.android.api.player.theolive.Channel
import com.valsafen.android.api.player.track.mediatrack.MediaTrack
import com.valsafen.android.api.source.SourceType
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.player.ContentPlayer
import com.valsafen.android.internal.theolive.TheoLiveSession
import com.valsafen.android.internal.util.Logger
import com.valsafen.android.internal.util.gson.GsonHelper
import com.valsafen.android.internal.util.lifecycle.LifeCycleListener
import com.valsafen.android.internal.util.lifecycle.LifecycleManager

import java.net.URL

import kotlin.math.ceil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds one open state (stateBuilder) plus a list of closed states awaiting upload. init registers
 * all listeners and starts in STARTING, so the owner must call destroy to detach them and send the
 * final states.
 */
internal class CmcdReporter(
    private val player: ContentPlayer,
    private val network: NetworkClient,
    private val theoliveEvents: EventDispatcher<TheoLiveEvent<*>>,
    private val channel: Channel,
    private var session: TheoLiveSession,
    private val lifecycleManager: LifecycleManager,
) {

    /**
     * Incremented before each intercepted request, so the first request carries 1; it is never
     * reset for the reporter's lifetime.
     */
    private var requestSequenceNumber = 0
    /**
     * Parent of both the metrics loop (launched with a Main override) and destroy's final upload;
     * destroy cancels it at the end of that upload coroutine.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Set by the HESP seek callbacks and cleared only by PLAYING, so one seek yields a single
     * SEEKING state however many seek callbacks arrive.
     */
    private var isSeeking = false
    /**
     * Closed states not yet sent; appended by pushState and destroy, emptied by drainStatesHeader.
     */
    private var states = mutableListOf<CmcdState>()
    /**
     * The state currently in progress; its type is sent as STATE_TYPE on every request. It becomes
     * null only inside destroy's coroutine.
     */
    private var stateBuilder: StateBuilder? = null
    /**
     * Null means no metrics loop is running; init and resume check it so that a second loop is
     * never started.
     */
    private var metricsLoopTimer: Job? = null
    /**
     * Filled by onEndpointLoaded; while it is null or empty, destroy sends no bye request.
     */
    private var byeUrl: String? = null
    /**
     * False until the first PLAYING event; drives the STARTUP key and blocks SEEKING states before
     * playback has begun.
     */
    private var didFirstPlaying = false
    /**
     * Tracks activity visibility so that a WAITING event while in the background is tagged
     * "invisible".
     */
    private var isVisible = true

    /**
     * Set by the owner; only HLS changes the streaming format in the session header, and every
     * other value is reported as HESP.
     */
    var sourceType: SourceType = SourceType.HESP

    // Activity lifecycle listener
    private val lifecycleListener = object : LifeCycleListener() {
        // Stopping the loop on pause means no metrics are produced while the activity is in the
        // background.
        override fun onTPVActivityPause() {
            isVisible = false
            metricsLoopTimer?.cancel()
            metricsLoopTimer = null
        }

        // The null check keeps repeated resume callbacks from launching duplicate loops.
        override fun onTPVActivityResume() {
            isVisible = true
            if (metricsLoopTimer == null) {
                metricsLoopTimer = scope.launch(Dispatchers.Main, block = MetricsLoop(this@CmcdReporter))
            }
        }
    }

    /**
     * PLAYING ends any seek and opens a PLAYING state; the first one also turns STARTUP off for
     * later requests.
     */
    private val onPlayingListener = EventListener<PlayingEvent> {
        didFirstPlaying = true
        isSeeking = false
        pushState(StateBuilder(StateType.PLAYING, null, null, player))
    }

    private val onWaitingListener = EventListener<WaitingEvent> {
        // Waits caused by a player seek are skipped, so only genuine stalls are recorded as
        // REBUFFERING.
        if (!player.isSeeking) {
            pushState(StateBuilder(StateType.REBUFFERING, if (isVisible) null else "invisible", null, player))
        }
    }

    private val onPauseListener = EventListener<PauseEvent> {
        pushState(StateBuilder(StateType.PAUSED, null, null, player))
    }

    private val hespEventListener = object : HespApi.EventListener {
        // Ignored before first playback and while a seek is already recorded; isSeeking stays true
        // until the next PLAYING.
        override fun onGoLive() {
            if (didFirstPlaying && !isSeeking) {
                isSeeking = true
                pushState(StateBuilder(StateType.SEEKING, "goLive", null, player))
            }
        }

        override fun onLatencyRecoverySeek() {
            if (didFirstPlaying && !isSeeking) {
                isSeeking = true
                pushState(StateBuilder(StateType.SEEKING, "latencyRecovery", null, player))
            }
        }
    }

    private val networkInterceptor = object : HTTPInterceptor {
        // All work moves to the main dispatcher so player state is read, and the counter and state
        // list are changed, on the main thread.
        override suspend fun onRequest(request: InterceptableHTTPRequest) {
            withContext(Dispatchers.Main) {
                val path = request.url.path
                // Order matters: a path ending in manifest.json is MANIFEST even if it contains
                // "/video/"; for example "/x/video/12.hspi" is VIDEO_ONLY.
                val objectType = when {
                    path.endsWith("manifest.json", true) -> ObjectType.MANIFEST
                    path.contains("/video/", true) -> ObjectType.VIDEO_ONLY
                    path.contains("/audio/", true) -> ObjectType.AUDIO_ONLY
                    else -> ObjectType.OTHER
                }

                ++requestSequenceNumber
                // Each value below is either computed or null; missing data and non-positive
                // results become null and are handed to serializeNonNullHeaderValues.
                val requestHeader = serializeNonNullHeaderValues(
                    mapOf( // CMCD-Request header
                        CmcdHeaderKey.BUFFER_LENGTH.key to CmcdMath.hectoRound(
                            CmcdMath.calculateRemainingBuffer(player)
                        ),
                        CmcdHeaderKey.TARGET_BUFFER_LENGTH.key to player.latencyManager.currentLatencyConfiguration?.let {
                            // targetOffset is multiplied by 1000 before hectoRound; with no
                            // latency configuration the value is null.
                            CmcdMath.hectoRound(it.targetOffset * 1000)
                        },
                        CmcdHeaderKey.LATENCY.key to player.latencyManager.currentLatency?.let {
                            // A latency of 0 or less after rounding is sent as null rather than as
                            // a number.
                            val latency = CmcdMath.hectoRound(it.toDouble() * 1000)
                            if (latency > 0) latency else null
                        },
                        CmcdHeaderKey.MEASURED_THROUGHPUT.key to run {
                            // The bandwidth estimate is divided by 1000; an estimate that rounds
                            // to 0, for example before any download, becomes null.
                            val bitrate = CmcdMath.hectoRound(player.metrics.currentBandwidthEstimate / 1000)
                            if (bitrate > 0) bitrate else null
                        },
                        CmcdHeaderKey.STATE_TYPE.key to stateBuilder?.cmcdStateType?.value,
                        CmcdHeaderKey.STARTUP.key to !didFirstPlaying,
                        CmcdHeaderKey.THEO_SEQUENCE_NUMBER.key to requestSequenceNumber
                    )
                )

                val objectHeader = serializeNonNullHeaderValues(
                    mapOf( // CMCD-Object header
                        CmcdHeaderKey.ENCODED_BITRATE.key to when (objectType) {
                            // Video uses the first video track and audio the first enabled audio
                            // track; manifest and other requests carry no encoded bitrate.
                            ObjectType.VIDEO_ONLY -> player.videoTracks.firstOrNull()?.activeQuality?.let {
                                CmcdMath.hectoRound(it.bandwidth.toDouble() / 1000)
                            }

                            ObjectType.AUDIO_ONLY -> player.audioTracks.firstOrNull { it.isEnabled }?.activeQuality?.let {
                                CmcdMath.hectoRound(it.bandwidth.toDouble() / 1000)
                            }

                            else -> null
                        },
                        CmcdHeaderKey.OBJECT_TYPE.key to objectType.value,
                        CmcdHeaderKey.TOP_BITRATE.key to when (objectType) {
                            // The first entry of qualities is reported as top bitrate and the last
                            // as lowest bitrate, so both values depend on the order of that list.
                            ObjectType.VIDEO_ONLY -> player.videoTracks.firstOrNull()?.qualities?.firstOrNull()?.let {
                                CmcdMath.hectoRound(it.bandwidth.toDouble() / 1000)
                            }

                            ObjectType.AUDIO_ONLY -> player.audioTracks.firstOrNull { it.isEnabled }?.qualities?.firstOrNull()?.let {
                                CmcdMath.hectoRound(it.bandwidth.toDouble() / 1000)
                            }

                            else -> null
                        },
                        CmcdHeaderKey.LOWEST_BITRATE.key to when (objectType) {
                            ObjectType.VIDEO_ONLY -> player.videoTracks.firstOrNull()?.qualities?.lastOrNull()?.let {
                                CmcdMath.hectoRound(it.bandwidth.toDouble() / 1000)
                            }

                            ObjectType.AUDIO_ONLY -> player.audioTracks.firstOrNull { it.isEnabled }?.qualities?.lastOrNull()?.let {
                                CmcdMath.hectoRound(it.bandwidth.toDouble() / 1000)
                            }

                            else -> null
                        }
                    )
                )

                // Width and height of 0, as before the first video frame, are sent as null.
                val statusHeader = serializeNonNullHeaderValues( // CMCD-Status header
                    mapOf(
                        CmcdHeaderKey.THEO_CLIENT_WIDTH.key to run {
                            val w = player.videoWidth
                            if (w > 0) w else null
                        },
                        CmcdHeaderKey.THEO_CLIENT_HEIGHT.key to run {
                            val h = player.videoHeight
                            if (h > 0) h else null
                        },
                        CmcdHeaderKey.THEO_MUTED.key to player.isMuted,
                        CmcdHeaderKey.THEO_VOLUME.key to ceil(player.volume * 100).toInt(), // integer numbers between 0-100
                    )
                )

                // putAll replaces any existing header with the same name on the request.
                request.headers.putAll(
                    mutableMapOf(
                        CmcdKey.REQUEST.key to requestHeader,
                        CmcdKey.OBJECT.key to objectHeader,
                        CmcdKey.STATUS.key to statusHeader,
                        CmcdKey.SESSION.key to createSessionHeader(),
                    )
                )
                // States travel only on video segment requests; .hspi paths are excluded even
                // though they classify as VIDEO_ONLY.
                if (objectType.value == ObjectType.VIDEO_ONLY.value && !request.url.path.endsWith(".hspi", true)) {
                    // only video segment requests
                    request.headers.putAll(drainStatesHeader())
                }
            }
        }
    }
    /**
     * Listeners are kept in fields so that destroy can remove the same instances it registered.
     */
    private val onAddVideoTrackListener = EventListener<AddTrackEvent> { onAddVideoTrack(it) }
    private val onAddAudioTrackListener = EventListener<com.valsafen.android.api.event.track.mediatrack.audio.list.AddTrackEvent> { onAddAudioTrack(it) }
    private val onIntentToFallbackListener = EventListener<IntentToFallbackEvent> { onIntentToFallback(it) }
    private val onLoadChannelListener = EventListener<DistributionLoadStartEvent> { onLoadChannel(it) }
    private val onLoadedChannelListener = EventListener<EndpointLoadedEvent> { onEndpointLoaded(it) }
    private val onChannelOfflineListener = EventListener<DistributionOfflineEvent> { onChannelOffline(it) }

    /**
     * The initial STARTING state is assigned directly rather than via pushState because no earlier
     * state exists to close.
     */
    init {
        // Add listeners
        lifecycleManager.addListener(lifecycleListener)
        player.addEventListener(PlayerEventTypes.PLAYING, onPlayingListener)
        player.addEventListener(PlayerEventTypes.WAITING, onWaitingListener)
        player.addEventListener(PlayerEventTypes.PAUSE, onPauseListener)
        player.hespApi.addEventListener(hespEventListener)
        network.addHTTPInterceptor(networkInterceptor)
        player.videoTracks.addEventListener(VideoTrackListEventTypes.ADDTRACK, onAddVideoTrackListener)
        player.audioTracks.addEventListener(AudioTrackListEventTypes.ADDTRACK, onAddAudioTrackListener)
        // TheoLiveApi events listeners
        theoliveEvents.addEventListener(TheoLiveEventTypes.INTENTTOFALLBACK, onIntentToFallbackListener)
        theoliveEvents.addEventListener(TheoLiveEventTypes.DISTRIBUTIONLOADSTART, onLoadChannelListener)
        theoliveEvents.addEventListener(TheoLiveEventTypes.ENDPOINTLOADED, onLoadedChannelListener)
        theoliveEvents.addEventListener(TheoLiveEventTypes.DISTRIBUTIONOFFLINE, onChannelOfflineListener)

        // Push initial Starting state
        stateBuilder = StateBuilder(StateType.STARTING, "loadchannel", null, player)

        // metricsLoopTimer is always null at this point, so the loop starts immediately on
        // construction.
        if (metricsLoopTimer == null) {
            metricsLoopTimer = scope.launch(Dispatchers.Main, block = MetricsLoop(this))
        }
    }

    /**
     * One shared instance is attached to every added track and detached from the current tracks in
     * destroy.
     */
    private val onActiveQualityChangedListener = EventListener<ActiveQualityChangedEvent> { onActiveQualityChanged(it) }

    /**
     * The final upload runs asynchronously in the scope, while listener removal below happens
     * synchronously on the calling thread.
     */
    fun destroy() {
        metricsLoopTimer?.cancel()
        metricsLoopTimer = null

        scope.launch {
            // make sure closed states are not lost
            stateBuilder?.let {
                states.add(it.build())
            }
            // finally push quit state
            states.add(StateBuilder(StateType.QUIT, null, null, player).build())
            stateBuilder = null
            // The bye request carries only the session and states headers, not the request, object
            // or status headers.
            byeUrl?.takeIf { it.isNotEmpty() }?.also {
                val headers = mutableMapOf(
                    CmcdKey.SESSION.key to createSessionHeader(),
                )
                headers.putAll(drainStatesHeader())
                val request = network.createInterceptableRequest("GET", URL(it), headers)
                // Failures are swallowed and only logged when the tag is enabled, so destroy never
                // throws from the upload.
                try {
                    request.open()
                } catch (e: Exception) {
                    if (Logger.isTagEnabled("THEO_Live")) {
                        val message = "Error sending CMCD states for bye ${e.message}"
                        Log.e("THEO_Live", message)
                        Logger.dispatchLog(Log.ERROR, "THEO_Live", message)
                    }
                }
            }

            // Cancelling from inside its own coroutine ends the scope after the bye attempt; later
            // launches on it will not run.
            scope.cancel()
        }

        // Remove listeners
        lifecycleManager.removeListener(lifecycleListener)
        player.removeEventListener(PlayerEventTypes.PLAYING, onPlayingListener)
        player.removeEventListener(PlayerEventTypes.WAITING, onWaitingListener)
        player.removeEventListener(PlayerEventTypes.PAUSE, onPauseListener)
        player.hespApi.removeEventListener(hespEventListener)
        network.removeHTTPInterceptor(networkInterceptor)
        player.videoTracks.removeEventListener(VideoTrackListEventTypes.ADDTRACK, onAddVideoTrackListener)
        player.audioTracks.removeEventListener(AudioTrackListEventTypes.ADDTRACK, onAddAudioTrackListener)
        // Quality listeners are removed only from tracks present in the lists at this moment.
        player.videoTracks.forEach {
            it.removeEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, onActiveQualityChangedListener)
        }
        player.audioTracks.forEach {
            it.removeEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, onActiveQualityChangedListener)
        }
        theoliveEvents.removeEventListener(TheoLiveEventTypes.INTENTTOFALLBACK, onIntentToFallbackListener)
        theoliveEvents.removeEventListener(TheoLiveEventTypes.DISTRIBUTIONLOADSTART, onLoadChannelListener)
        theoliveEvents.removeEventListener(TheoLiveEventTypes.ENDPOINTLOADED, onLoadedChannelListener)
        theoliveEvents.removeEventListener(TheoLiveEventTypes.DISTRIBUTIONOFFLINE, onChannelOfflineListener)
    }

    /**
     * Each distribution load start closes the current state and opens a new STARTING one.
     */
    private fun onLoadChannel(event: DistributionLoadStartEvent) {
        pushState(StateBuilder(StateType.STARTING, "loadChannel", null, player))
    }

    /**
     * Every newly added track gets the shared quality listener, which lets quality switches open
     * new PLAYING states.
     */
    private fun onAddVideoTrack(event: AddTrackEvent) {
        (event.track as MediaTrack<*>).addEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, onActiveQualityChangedListener)
    }

    private fun onAddAudioTrack(event: com.valsafen.android.api.event.track.mediatrack.audio.list.AddTrackEvent) {
        (event.track as MediaTrack<*>).addEventListener(VideoTrackEventTypes.ACTIVEQUALITYCHANGEDEVENT, onActiveQualityChangedListener)
    }

    private fun onIntentToFallback(event: IntentToFallbackEvent) {
        // The reason's message is preferred; when it is absent, player.error is used as the
        // detail.
        pushState(StateBuilder(StateType.STARTING, "fallback", event.reason?.message ?: player.error, player))
    }

    /**
     * Needs both a video track and an enabled audio track; otherwise the change is ignored.
     */
    private fun onActiveQualityChanged(event: ActiveQualityChangedEvent) {
        val videoTrack = player.videoTracks.firstOrNull()
        val audioTrack = player.audioTracks.firstOrNull { it.isEnabled }
        if (videoTrack == null || audioTrack == null) {
            return
        }
        // A new PLAYING state is pushed unless the open state is already PLAYING with the same
        // video and audio quality ids. For example, a switch of video id from "720" to "1080"
        // opens a new state.
        if ((stateBuilder?.cmcdStateType != StateType.PLAYING ||
                stateBuilder?.videoTrackId != videoTrack.activeQuality?.id ||
                stateBuilder?.audioTrackId != audioTrack.activeQuality?.id)
        ) {
            pushState(StateBuilder(StateType.PLAYING, null, null, player))
        }
    }

    private fun onEndpointLoaded(event: EndpointLoadedEvent) {
        // Replaces the last path segment with "bye" and keeps the query. For example, path
        // "/a/b/channel" with query "x=1" gives "/a/b/bye?x=1", and path "/a/b/" gives "/a/b/bye".
        // A null or empty channel url leaves byeUrl null.
        byeUrl = channel.url?.takeIf { it.isNotEmpty() }?.let {
            val url = URL(it)
            val paths = url.path.split("/")
            if (paths.isNotEmpty()) {
                val lastPart = paths.last()
                // Only the last path segment becomes "bye"; the query is kept.
                URL(url, url.path.removeSuffix(lastPart) + "bye" + (url.query?.let { "?$it" } ?: "")).toString()
            } else {
                null
            }
        }
    }

    /**
     * Going offline closes the current state with ENDED.
     */
    private fun onChannelOffline(event: DistributionOfflineEvent) {
        pushState(StateBuilder(StateType.ENDED, null, null, player))
    }

    /**
     * The open builder is built into states before being replaced, so no state is lost; the new
     * builder stays open until the next push or drain.
     */
    fun pushState(newStateBuilder: StateBuilder) {
        stateBuilder?.let {
            states.add(it.build())
        }
        stateBuilder = newStateBuilder
    }

    /**
     * The external id and channel name are truncated to 128 characters, the user id is sent as is,
     * and the version key is fixed at 2.
     */
    fun createSessionHeader(): String {
        return serializeNonNullHeaderValues(
            mapOf( // CMCD-Session header
                CmcdHeaderKey.STREAMING_FORMAT.key to when (sourceType) {
                    SourceType.HLS -> StreamingFormat.HLS
                    else -> StreamingFormat.HESP
                }.value,
                CmcdHeaderKey.SESSION_ID.key to session.sessionId,
                CmcdHeaderKey.STREAM_TYPE.key to StreamType2.LIVE.value,
                CmcdHeaderKey.VERSION.key to 2,
                CmcdHeaderKey.THEO_EXTERNAL_ID.key to session.externalSessionId?.take(128),
                CmcdHeaderKey.THEO_CHANNEL_NAME.key to channel.name.take(128),
                CmcdHeaderKey.THEO_VERSION.key to "10.7.0",
                CmcdHeaderKey.THEO_PLATFORM.key to "android",
                CmcdHeaderKey.THEO_USER_ID.key to session.userId
            )
        )
    }

    /**
     * Return the "CMCD-States" header value and clear the internal pool
     */
    fun drainStatesHeader(): Map<String, String> {
        // The open state is built into states and the builder from cloneAndReset becomes the open
        // one, so each drain includes the state in progress.
        stateBuilder?.also {
            pushState(it.cloneAndReset())
        }
        // With nothing pending, an empty map is returned and no header is added. Otherwise the
        // list is serialized to JSON and Base64 encoded without line breaks, so it fits in one
        // header value, and it is cleared so each state is sent once.
        if (states.isNotEmpty()) {
            val encoder = Base64.NO_WRAP
            val joinToString = GsonHelper.toJson(states).toByteArray()
            val result = Base64.encodeToString(joinToString, encoder)
            return mutableMapOf(CmcdKey.STATES.key to result).also {
                states.clear()
            }
        }
        return mutableMapOf()
    }
}
