/*
 * Loads a HESP manifest once through a Loader and, when it arrives, syncs with the manifest's time
 * source, builds a LatencyCalculator and publishes a ManifestTimeline. prepareSourceInternal
 * starts the load and a coroutine loop that republishes the timeline at a fixed interval once the
 * manifest and calculator exist. createPeriod dereferences the manifest, loader, clock, calculator
 * and transfer listener with !!, so it must run after onLoadCompleted. releaseSourceInternal
 * cancels the loop and releases the loader and the DRM session manager. The nested factory builds
 * one source per MediaItem from its local URI.
 */
package com.valsafen.android.internal.hesp

import android.net.Uri
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.drm.DefaultDrmSessionManagerProvider
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.drm.DrmSessionManagerProvider
import androidx.media3.exoplayer.source.BaseMediaSource
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.Loader
import androidx.media3.exoplayer.upstream.ParsingLoadable
import com.valsafen.android.api.source.TypedSource
import com.valsafen.android.internal.player.media3.ConfiguredDataSource
import com.valsafen.android.internal.player.media3.DataSpecCustomData
import com.valsafen.android.internal.player.media3.MediaMetadataCodec
import java.io.IOException
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.android.asCoroutineDispatcher

class HespMediaSource(
    private val manifestUri: Uri,
    private val mediaItem: MediaItem,
    private val dataSourceFactory: DataSource.Factory,
    private val loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    private val drmSessionManager: DrmSessionManager
) : BaseMediaSource(), Loader.Callback<ParsingLoadable<HespManifest>> {

    /**
     * Source-level dispatcher with no period id, used only for manifest load events; periods get
     * their own dispatchers in createPeriod.
     */
    private val eventDispatcher: MediaSourceEventListener.EventDispatcher = createEventDispatcher(null)
    private var loader: Loader? = null
    private var scope: CoroutineScope? = null
    /**
     * Set from the manifest's time URL in onLoadCompleted and handed to every period.
     */
    private var clock: ServerTimeSync? = null

    // Read by the periodic timeline refresh
    internal var manifest: HespManifest? = null
    internal var latencyCalculator: LatencyCalculator? = null
    private var mediaTransferListener: TransferListener? = null
    /**
     * Decoded at construction, so a MediaItem whose metadata has no extras throws here, not during
     * playback.
     */
    private val typedSource: TypedSource =
        MediaMetadataCodec.fromBundle(mediaItem.mediaMetadata.extras!!).typedSource

    override fun createPeriod(
        id: MediaSource.MediaPeriodId,
        allocator: Allocator,
        startPositionUs: Long
    ): MediaPeriod {
        // Dispatchers tied to this period's id, so events the period reports are attributed to it
        // rather than to the source.
        val eventDispatcher = createEventDispatcher(id)
        val drmEventDispatcher = createDrmEventDispatcher(id)

        // The cast throws ClassCastException if the first presentation is not a HespPresentation.
        return HespMediaPeriod(
            manifest!!.presentations[0] as HespPresentation, // Only the first presentation is used
            typedSource,
            loader!!,
            allocator,
            dataSourceFactory,
            drmSessionManager,
            drmEventDispatcher,
            loadErrorHandlingPolicy,
            eventDispatcher,
            clock!!,
            latencyCalculator!!,
            mediaTransferListener!!
        )
    }

    override fun getMediaItem(): MediaItem {
        return mediaItem
    }

    @Throws(IOException::class)
    override fun maybeThrowSourceInfoRefreshError() {
        // Rethrows a manifest load error the Loader has stored; does nothing before prepare or
        // after release, because loader is then null.
        loader?.maybeThrowError()
    }

    override fun prepareSourceInternal(mediaTransferListener: TransferListener?) {
        // The dispatcher wraps a handler on the calling thread's looper, so the refresh loop and
        // its refreshSourceInfo calls run on that thread.
        scope = CoroutineScope(Util.createHandlerForCurrentLooper().asCoroutineDispatcher())

        this.mediaTransferListener = mediaTransferListener

        // Requires the calling thread to have a Looper, otherwise !! throws.
        drmSessionManager.setPlayer(Looper.myLooper()!!, playerId)
        drmSessionManager.prepare()

        // Initialize the Loader for manifest parsing
        loader = Loader("HespMediaSource")

        val manifestParser = ManifestParser()
        val dataSource = dataSourceFactory.createDataSource()
        val configuredDataSource = ConfiguredDataSource(dataSource, DataSpecCustomData(C.DATA_TYPE_MANIFEST))

        val parsingLoadable = ParsingLoadable<HespManifest>(
            configuredDataSource,
            manifestUri,
            C.DATA_TYPE_MANIFEST,
            manifestParser
        )

        if (loader!!.hasFatalError()) {
            // Fatal error: the manifest is not loaded
            return
        }

        // Returns the load start time, which is reported in loadStarted below; the policy's
        // minimum retry count for manifest loads is passed through.
        val elapsedRealtimeMs = loader!!.startLoading(
            parsingLoadable,
            this,
            loadErrorHandlingPolicy.getMinimumLoadableRetryCount(parsingLoadable.type)
        )

        // Until onLoadCompleted sets both manifest and latencyCalculator, each iteration only
        // waits; afterwards it rebuilds the timeline every MANIFEST_REFRESH_INTERVAL so live
        // positions derived from the calculator move forward.
        scope?.launch {
            while (isActive) {
                manifest?.let {
                    latencyCalculator?.let { latencyCalculator ->
                        refreshSourceInfo(ManifestTimeline(mediaItem, it, latencyCalculator))
                    }
                }
                delay(HespConstants.MANIFEST_REFRESH_INTERVAL)
            }
        }

        eventDispatcher.loadStarted(
            LoadEventInfo(
                parsingLoadable.loadTaskId,
                parsingLoadable.dataSpec,
                elapsedRealtimeMs
            ),
            parsingLoadable.type
        )
    }

    override fun releasePeriod(mediaPeriod: MediaPeriod) {
        (mediaPeriod as HespMediaPeriod).release()
    }

    override fun releaseSourceInternal() {
        // Cancelling first stops the refresh loop before the manifest it reads is cleared below.
        scope?.cancel()
        loader?.release()
        loader = null
        manifest = null
        drmSessionManager.release()
    }

    /**
     * Builds the same event info as the other callbacks, tells the policy the task has ended, then
     * reports the cancellation.
     */
    override fun onLoadCanceled(
        loadable: ParsingLoadable<HespManifest>,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        released: Boolean
    ) {
        val loadEventInfo = LoadEventInfo(
            loadable.loadTaskId,
            loadable.dataSpec,
            loadable.uri,
            loadable.responseHeaders,
            elapsedRealtimeMs,
            loadDurationMs,
            loadable.bytesLoaded()
        )
        loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId)
        eventDispatcher.loadCanceled(loadEventInfo, loadable.type)
    }

    override fun onLoadCompleted(loadable: ParsingLoadable<HespManifest>, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        val loadEventInfo = LoadEventInfo(
            loadable.loadTaskId,
            loadable.dataSpec,
            loadable.uri,
            loadable.responseHeaders,
            elapsedRealtimeMs,
            loadDurationMs,
            loadable.bytesLoaded()
        )
        loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId)
        eventDispatcher.loadCompleted(loadEventInfo, loadable.type)

        // From here on the refresh loop can publish a timeline, once latencyCalculator is also
        // set.
        manifest = loadable.result
        // At this point, we need to synchronize with the epoch time. For this we use the timeUrl from the parsed manifest
        val timeUrl = manifest!!.timeSource.url

        // Blocks the thread delivering this callback until ServerTimeSync.create returns; the
        // clock must exist before the offset below is read.
        clock = runBlocking {
            ServerTimeSync.create(timeUrl)
        }

        latencyCalculator = LatencyCalculator()
        // Set the localAbsoluteTime in the latencyCalculator
        val zeroTimeDuration = manifest!!.fullActivePresentation().currentTime.toNumber().toDuration(DurationUnit.SECONDS)
        // Server-aligned wall time of manifest creation: a creation time of 10,000 ms plus a
        // serverOffset of 250 ms gives 10,250 ms.
        val epochTimeMillis = clock!!.serverOffset +
            manifest!!.creationDateAsDate().time.toDuration(DurationUnit.MILLISECONDS)

        latencyCalculator!!.setLocalAbsoluteTimeAndServerMediaTimeManifestReference(
            localAbsoluteTime = epochTimeMillis,
            serverMediaTimeManifestReference = zeroTimeDuration
        )

        // Publishes the first timeline immediately instead of waiting for the next refresh tick.
        refreshSourceInfo(ManifestTimeline(mediaItem, manifest!!, latencyCalculator!!))
    }

    override fun onLoadError(
        loadable: ParsingLoadable<HespManifest>,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        error: IOException,
        errorCount: Int
    ): Loader.LoadErrorAction {
        val loadEventInfo = LoadEventInfo(
            loadable.loadTaskId,
            loadable.dataSpec,
            loadable.uri,
            loadable.responseHeaders,
            elapsedRealtimeMs,
            loadDurationMs,
            loadable.bytesLoaded()
        )
        val mediaLoadData = MediaLoadData(loadable.type)
        // The policy decides from the error and errorCount; C.TIME_UNSET means give up.
        val retryDelayMs = loadErrorHandlingPolicy.getRetryDelayMsFor(
            LoadErrorHandlingPolicy.LoadErrorInfo(loadEventInfo, mediaLoadData, error, errorCount)
        )

        // Example: a returned delay of 1000 produces a retry after 1000 ms without resetting the
        // error count; TIME_UNSET produces DONT_RETRY_FATAL, which later surfaces through
        // maybeThrowSourceInfoRefreshError.
        val loadErrorAction = if (retryDelayMs == C.TIME_UNSET) {
            Loader.DONT_RETRY_FATAL
        } else {
            Loader.createRetryAction(false, retryDelayMs)
        }
        // True only when no retry follows, so the policy is told the task has concluded just once,
        // on the final failure.
        val wasCanceled = !loadErrorAction.isRetry
        eventDispatcher.loadError(loadEventInfo, loadable.type, error, wasCanceled)
        if (wasCanceled) {
            loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId)
        }
        return loadErrorAction
    }

    class HespMediaSourceFactory(private val dataSourceFactory: DataSource.Factory) : MediaSource.Factory {
        /**
         * Defaults used unless the player overrides them through the setters below.
         */
        private var drmSessionManagerProvider: DrmSessionManagerProvider = DefaultDrmSessionManagerProvider()
        private var loadErrorHandlingPolicy: LoadErrorHandlingPolicy = DefaultLoadErrorHandlingPolicy()

        override fun getSupportedTypes(): IntArray {
            // Reports only C.TYPE_OTHER, since HESP has no dedicated content type constant.
            return intArrayOf(C.TYPE_OTHER)
        }

        override fun setDrmSessionManagerProvider(
            drmSessionManagerProvider: DrmSessionManagerProvider
        ): HespMediaSourceFactory {
            this.drmSessionManagerProvider = drmSessionManagerProvider
            return this
        }

        override fun setLoadErrorHandlingPolicy(
            loadErrorHandlingPolicy: LoadErrorHandlingPolicy
        ): HespMediaSourceFactory {
            this.loadErrorHandlingPolicy = loadErrorHandlingPolicy
            return this
        }

        override fun createMediaSource(mediaItem: MediaItem): MediaSource {
            // Requires a MediaItem with localConfiguration; its URI is the manifest address, and
            // the provider picks a DRM session manager for this particular item.
            return HespMediaSource(
                mediaItem.localConfiguration!!.uri,
                mediaItem,
                dataSourceFactory,
                loadErrorHandlingPolicy,
                drmSessionManagerProvider.get(mediaItem)
            )
        }
    }
}
