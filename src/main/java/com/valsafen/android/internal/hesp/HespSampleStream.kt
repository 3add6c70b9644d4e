/*
 * Streams one selected track of a live fragmented MP4 source. It asks the server first for an
 * initialization request at the load position, then for numbered continuation requests, all
 * through a single Loader. The extractor feeds the fetched bytes into three sample queues: the
 * primary media queue, embedded captions, and timecodes derived from emsg boxes. The renderer
 * reads primary samples through readData. A seek or a format change resets the request state, so
 * the next continueLoading call starts again with an initialization request.
 */
package com.valsafen.android.internal.hesp

import androidx.media3.common.C
import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.decoder.DecoderInputBuffer
import androidx.media3.exoplayer.FormatHolder
import androidx.media3.exoplayer.LoadingInfo
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.media3.exoplayer.drm.DrmSessionManager
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import androidx.media3.exoplayer.source.SampleQueue
import androidx.media3.exoplayer.source.SampleStream
import androidx.media3.exoplayer.source.SequenceableLoader
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.Loader
import androidx.media3.extractor.ExtractorOutput
import androidx.media3.extractor.SeekMap
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.mp4.THEOplayerFragmentedMp4Extractor
import androidx.media3.extractor.text.SubtitleParser
import com.valsafen.android.internal.player.media3.DataSpecCustomData
import com.valsafen.android.internal.player.media3.Media3Formats
import java.io.IOException
import kotlin.math.max
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.ExperimentalTime
import kotlin.time.toDuration

@OptIn(UnstableApi::class, ExperimentalTime::class)
internal class HespSampleStream(
    val primaryTrackType: Int,
    initialPositionUs: Long,
    private val callback: SequenceableLoader.Callback<HespSampleStream>,
    private var trackSelection: ExoTrackSelection,
    private val latencyCalculator: LatencyCalculator,
    private val clock: ServerTimeSync,
    private val dataSourceFactory: DataSource.Factory,
    private val transferListener: TransferListener,
    private val loadErrorHandlingPolicy: LoadErrorHandlingPolicy,
    private val mediaSourceEventDispatcher: MediaSourceEventListener.EventDispatcher,
    allocator: Allocator,
    drmSessionManager: DrmSessionManager,
    drmEventDispatcher: DrmSessionEventListener.EventDispatcher,
    private val embeddedCaptions: TrackGroup?,
    private val embeddedTimecodes: TrackGroup?,
    private val tracksModel: TracksModel,
) : SampleStream,
    SequenceableLoader,
    TimestampsHandler,
    Loader.Callback<HespLoadable> {

    /**
     * Holds the selected track's samples. Only this queue decides readiness, the buffered position
     * and the skip count.
     */
    private val primarySampleQueue: SampleQueue
    private val embeddedCaptionsSampleQueue: SampleQueue
    /**
     * Filled by EmsgTrackOutput rather than by the extractor's track() routing, so its format is
     * set up front in init.
     */
    private val embeddedTimecodesSampleQueue: SampleQueue
    private val loader = Loader(HespSampleStream::class.simpleName)

    /**
     * The format currently requested from the server; it is compared with the selection's format
     * to detect a quality switch.
     */
    private var format: Format
    /**
     * Set at creation and on seek, then moved forward to each primary sample time the extractor
     * writes. It is also the time passed to the initialization URL.
     */
    private var nextLoadPosition: Long
    /**
     * The time of the last buffer handed to the renderer; triggerAbr measures the buffered
     * duration ahead of it.
     */
    private var currentPositionUs = 0L
    /**
     * Set as soon as the initialization request is issued, not when it completes, so the next load
     * is a continuation.
     */
    private var hasInitializer = false
    /**
     * The next continuation to fetch. When null, it is derived from the emsg init data the
     * extractor has delivered.
     */
    private var hspcIndex: HspcIndex? = null

    private val emsgOutput: EmsgTrackOutput
    private var extractor: THEOplayerFragmentedMp4Extractor
    private val extractorOutput: ExtractorOutput

    init {
        primarySampleQueue = SampleQueue.createWithDrm(allocator, drmSessionManager, drmEventDispatcher)
        embeddedCaptionsSampleQueue = SampleQueue.createWithDrm(allocator, drmSessionManager, drmEventDispatcher)
        embeddedTimecodesSampleQueue = SampleQueue.createWithDrm(allocator, drmSessionManager, drmEventDispatcher)

        // Takes the format at the selection's current index, so loading starts at whatever quality
        // is initially selected.
        format = trackSelection.trackGroup.getFormat(trackSelection.getSelectedIndexInTrackGroup())
        nextLoadPosition = initialPositionUs

        emsgOutput = EmsgTrackOutput(this, embeddedTimecodesSampleQueue)
        extractor = THEOplayerFragmentedMp4Extractor(
            SubtitleParser.Factory.UNSUPPORTED,
            0,
            null,
            null,
            embeddedCaptions?.let { Media3Formats.getFormats(it) } ?: emptyList(),
            emsgOutput
        )

        if (embeddedTimecodes != null) {
            // Only the first format of the timecode group is used.
            embeddedTimecodesSampleQueue.format(embeddedTimecodes.getFormat(0))
        }

        extractorOutput = object : ExtractorOutput {

            override fun seekMap(seekMap: SeekMap) {
                // ignore
            }

            override fun endTracks() {
                // ignore
            }

            override fun track(id: Int, type: Int): TrackOutput {
                // Text tracks found in the stream go to the captions queue; every other track goes
                // to the primary queue through the position-tracking wrapper.
                return if (type == C.TRACK_TYPE_TEXT) {
                    SampleQueueTrackOutput(embeddedCaptionsSampleQueue)
                } else {
                    PositionTrackingTrackOutput(primarySampleQueue)
                }
            }
        }

        // Must run after extractorOutput is assigned, because the extractor calls track() on it
        // while parsing.
        extractor.init(extractorOutput)
    }

    override fun continueLoading(loadingInfo: LoadingInfo): Boolean {
        // Only one request runs at a time, and none after a fatal error; returning false tells the
        // caller that nothing started.
        if (loader.isLoading || loader.hasFatalError()) {
            return false
        }

        // A format the tracks model cannot map to a quality stops loading until the selection
        // changes.
        val quality = tracksModel.formatToQuality(format) ?: return false

        val task =
            if (!hasInitializer) {
                val uri = quality.initializationUrl(nextLoadPositionUs.toDuration(DurationUnit.MICROSECONDS))
                val dataSpec = DataSpec.Builder()
                    .setUri(uri)
                    .setCustomData(
                        DataSpecCustomData(
                            C.DATA_TYPE_MEDIA_INITIALIZATION,
                            primaryTrackType
                        )
                    )
                    .build()

                hasInitializer = true
                HespLoadable(
                    dataSourceFactory,
                    dataSpec,
                    extractor,
                    transferListener,
                    format,
                    trackSelection,
                    C.DATA_TYPE_MEDIA_INITIALIZATION
                )
            } else {
                // Before the initialization response has been parsed there is neither a stored
                // index nor emsg init data, so no continuation can be requested yet and false is
                // returned.
                val nextHspc =
                    hspcIndex ?: emsgOutput.emsgInitData?.let { HspcIndex.from(it) } ?: return false

                val uri = quality.continuationUrl(nextHspc.number)
                val dataSpec = DataSpec.Builder()
                    .setUri(uri)
                    .setPosition(nextHspc.offset ?: 0L)
                    .setCustomData(
                        DataSpecCustomData(
                            C.DATA_TYPE_MEDIA,
                            primaryTrackType,
                            true
                        )
                    )
                    .build()

                // Advances the index before the load runs, e.g. continuation 41 is followed by 42
                // at offset 0. A cancelled load therefore does not repeat it unless seekToUs or
                // updateTrackSelection clears the index.
                hspcIndex = HspcIndex(nextHspc.number + 1, 0)

                HespLoadable(
                    dataSourceFactory,
                    dataSpec,
                    extractor,
                    transferListener,
                    format,
                    trackSelection,
                    C.DATA_TYPE_MEDIA
                )
            }

        // Up to 6 retries, matching the errorCount limit checked in onLoadError.
        loader.startLoading(task, this, /* defaultMinRetryCount= */ 6)
        return true
    }

    fun discardBuffer(positionUs: Long, toKeyframe: Boolean) {
        // The final true stops discarding at the read position, so samples not yet read are kept.
        primarySampleQueue.discardTo(positionUs, toKeyframe, true)
        embeddedCaptionsSampleQueue.discardTo(positionUs, toKeyframe, true)
        embeddedTimecodesSampleQueue.discardTo(positionUs, toKeyframe, true)
    }

    override fun getBufferedPositionUs(): Long {
        // Only the primary queue counts. An empty queue reports Long.MIN_VALUE, which triggerAbr
        // clamps.
        return primarySampleQueue.largestQueuedTimestampUs
    }

    fun getEmbeddedSampleStream(trackGroup: TrackGroup): SampleStream {
        // Matches by equality against the two embedded groups; any other group throws.
        return when (trackGroup) {
            embeddedCaptions -> EmbeddedSampleStream(embeddedCaptionsSampleQueue)
            embeddedTimecodes -> EmbeddedSampleStream(embeddedTimecodesSampleQueue)
            else -> throw Exception("Unreachable")
        }
    }

    override fun getNextLoadPositionUs(): Long {
        return nextLoadPosition
    }

    override fun handleTimestamps(dts: Long, ingest: Duration, engineLatency: Long) {
        // Moves the ingest time onto the absolute time axis by adding the server offset. Video
        // streams feed the video reference and every other type feeds the audio reference.
        val ingestAbsolute = clock.serverOffset + ingest
        if (trackSelection.trackGroup.type == C.TRACK_TYPE_VIDEO) {
            latencyCalculator.setLocalAbsoluteTimeAndServerMediaTimeEmsgVideoReference(
                dts = dts,
                ingest = ingestAbsolute,
            )
        } else {
            latencyCalculator.setLocalAbsoluteTimeAndServerMediaTimeEmsgAudioReference(
                dts = dts,
                ingest = ingestAbsolute,
            )
        }
    }

    override fun isLoading(): Boolean {
        return loader.isLoading
    }

    override fun isReady(): Boolean {
        return primarySampleQueue.isReady(false)
    }

    @Throws(IOException::class)
    override fun maybeThrowError() {
        // Loader errors are surfaced first; after that, errors from the primary queue, such as DRM
        // session errors.
        loader.maybeThrowError()
        primarySampleQueue.maybeThrowError()
    }

    override fun readData(
        formatHolder: FormatHolder,
        buffer: DecoderInputBuffer,
        readFlags: Int
    ): Int {
        // The false argument means loading is treated as unfinished, so reads wait for data rather
        // than signalling end of stream.
        val result = primarySampleQueue.read(
            formatHolder,
            buffer,
            readFlags,
            false
        )
        if (result == C.RESULT_FORMAT_READ) {
            var format = formatHolder.format
            // Merges manifest details from the requested format into the format parsed from the
            // stream before the renderer sees it.
            format = format?.withManifestFormatInfo(this.format)
            formatHolder.format = format
        }
        if (result == C.RESULT_BUFFER_READ) {
            currentPositionUs = buffer.timeUs
        }
        return result
    }

    override fun reevaluateBuffer(positionUs: Long) {
        // Unlike discardBuffer, this always discards back to a keyframe.
        primarySampleQueue.discardTo(positionUs, true, true)
        embeddedCaptionsSampleQueue.discardTo(positionUs, true, true)
        embeddedTimecodesSampleQueue.discardTo(positionUs, true, true)
    }

    fun release() {
        loader.release()
    }

    fun seekToUs(positionUs: Long) {
        // Cancelling triggers onLoadCanceled, which replaces the extractor and asks for loading
        // again.
        if (loader.isLoading) {
            loader.cancelLoading()
        }

        primarySampleQueue.reset()
        embeddedCaptionsSampleQueue.reset()
        embeddedTimecodesSampleQueue.reset()

        currentPositionUs = positionUs
        // Clearing the init flag and the index makes the next continueLoading request a fresh
        // initialization at positionUs.
        hasInitializer = false
        hspcIndex = null
        nextLoadPosition = positionUs
    }

    override fun skipData(positionUs: Long): Int {
        // The false argument means skipping never runs past the last queued sample to end of
        // stream.
        val skipCount = primarySampleQueue.getSkipCount(positionUs, false)
        primarySampleQueue.skip(skipCount)
        return skipCount
    }

    fun triggerAbr() {
        // Re-evaluates the selection using the buffered duration ahead of the current position.

        if (loader.hasFatalError()) {
            return
        }

        // The buffered duration ahead of playback, e.g. 12_000_000 buffered minus 10_000_000
        // played gives 2_000_000. It is clamped at 0 when playback is ahead or nothing is queued
        // (an empty queue reports Long.MIN_VALUE, so the clamp comes before the subtraction).
        val buffer = max(bufferedPositionUs, currentPositionUs) - currentPositionUs

        // No previous chunks or chunk iterators are available, so the selection decides only from
        // positions and buffered duration.
        trackSelection.updateSelectedTrack(
            currentPositionUs,
            bufferedPositionUs,
            buffer,
            listOf(),
            arrayOf(MediaChunkIterator.EMPTY)
        )

        // Applies the outcome; nothing changes unless the selected format differs.
        updateTrackSelection(trackSelection)
    }

    fun updateTrackSelection(selection: ExoTrackSelection) {
        trackSelection = selection
        // Storing the new selection happens even when the format is unchanged, so later ABR calls
        // use it.
        val nextFormat = selection.trackGroup.getFormat(selection.getSelectedIndexInTrackGroup())
        if (format == nextFormat) {
            return
        }

        if (loader.isLoading) {
            loader.cancelLoading()
        }

        format = nextFormat
        // nextLoadPosition is kept, so the new quality is initialized at the time of the last
        // written sample.
        hasInitializer = false
        hspcIndex = null
    }

    override fun onLoadCanceled(
        loadable: HespLoadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        released: Boolean,
    ) {
        val loadEventInfo = LoadEventInfo(
            loadable.loadTaskId,
            loadable.dataSpec,
            loadable.dataSource.lastOpenedUri,
            loadable.dataSource.lastResponseHeaders,
            elapsedRealtimeMs,
            loadDurationMs,
            loadable.dataSource.bytesRead
        )

        loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId)
        mediaSourceEventDispatcher.loadCanceled(
            loadEventInfo,
            loadable.dataType,
            primaryTrackType,
            loadable.trackFormat,
            loadable.trackSelection.getSelectionReason(),
            loadable.trackSelection.getSelectionData(),
            C.TIME_UNSET,
            C.TIME_UNSET
        )

        // Starts the next load with a new extractor, so no parse state from the interrupted
        // request carries over into the next response.
        extractor = THEOplayerFragmentedMp4Extractor(
            SubtitleParser.Factory.UNSUPPORTED,
            0,
            null,
            null,
            embeddedCaptions?.let { Media3Formats.getFormats(it) } ?: emptyList(),
            emsgOutput
        )
        extractor.init(extractorOutput)

        // Asks the owner to call continueLoading again, which issues the next request for the
        // current state.
        callback.onContinueLoadingRequested(this)
    }

    override fun onLoadCompleted(
        loadable: HespLoadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
    ) {
        val loadEventInfo = LoadEventInfo(
            loadable.loadTaskId,
            loadable.dataSpec,
            loadable.dataSource.lastOpenedUri,
            loadable.dataSource.lastResponseHeaders,
            elapsedRealtimeMs,
            loadDurationMs,
            loadable.dataSource.bytesRead
        )

        loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId)
        mediaSourceEventDispatcher.loadCompleted(
            loadEventInfo,
            loadable.dataType,
            primaryTrackType,
            loadable.trackFormat,
            loadable.trackSelection.getSelectionReason(),
            loadable.trackSelection.getSelectionData(),
            C.TIME_UNSET,
            C.TIME_UNSET
        )

        // Each completed response leads straight to a request for the next continuation.
        callback.onContinueLoadingRequested(this)
    }

    override fun onLoadError(
        loadable: HespLoadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        error: IOException,
        errorCount: Int
    ): Loader.LoadErrorAction {
        val bytesLoaded = loadable.dataSource.bytesRead
        val loadEventInfo = LoadEventInfo(
            loadable.loadTaskId,
            loadable.dataSpec,
            loadable.dataSource.lastOpenedUri,
            loadable.dataSource.lastResponseHeaders,
            elapsedRealtimeMs,
            loadDurationMs,
            bytesLoaded
        )

        // The 7th error and later ones are fatal; up to the 6th, the policy chooses a delay.
        val retry: Loader.LoadErrorAction = if (!errorCount.let { errorCount <= 6 }) {
            Loader.DONT_RETRY_FATAL
        } else {
            val retryDelayMs =
                loadErrorHandlingPolicy.getRetryDelayMsFor(LoadErrorHandlingPolicy.LoadErrorInfo(
                    loadEventInfo,
                    MediaLoadData(loadable.dataType),
                    error, errorCount))
            // A policy answer of TIME_UNSET means no retry.
            if (retryDelayMs == C.TIME_UNSET) {
                Loader.DONT_RETRY_FATAL
            } else {
                Loader.createRetryAction(/* resetErrorCount= */ false, retryDelayMs)
            }
        }

        // The load counts as concluded for the policy only when it will not be retried.
        val isErrorHandled = retry.isRetry()
        mediaSourceEventDispatcher.loadError(
            loadEventInfo,
            loadable.dataType,
            primaryTrackType,
            loadable.trackFormat,
            loadable.trackSelection.getSelectionReason(),
            loadable.trackSelection.getSelectionData(),
            C.TIME_UNSET,
            C.TIME_UNSET,
            error,  /* wasCanceled= */
            !isErrorHandled
        )
        if (!isErrorHandled) {
            loadErrorHandlingPolicy.onLoadTaskConcluded(loadable.loadTaskId)
        }

        return retry
    }

    fun getAdjustedSeekPositionUs(positionUs: Long, seekParameters: SeekParameters): Long {
        // Seek parameters are ignored; the requested position is used as is.
        return positionUs
    }

    /**
     * Forwards every extractor call unchanged to one sample queue.
     */
    open class SampleQueueTrackOutput(private val sampleQueue: SampleQueue) : TrackOutput {

        override fun format(format: Format) {
            sampleQueue.format(format)
        }

        @Throws(IOException::class)
        override fun sampleData(
            input: DataReader,
            length: Int,
            allowEndOfInput: Boolean,
            sampleDataPart: Int,
        ): Int {
            return sampleQueue.sampleData(input, length, allowEndOfInput, sampleDataPart)
        }

        override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
            sampleQueue.sampleData(data, length, sampleDataPart)
        }

        override fun sampleMetadata(
            timeUs: Long,
            flags: Int,
            size: Int,
            offset: Int,
            cryptoData: TrackOutput.CryptoData?,
        ) {
            sampleQueue.sampleMetadata(timeUs, flags, size, offset, cryptoData)
        }
    }

    /**
     * An inner class because it writes the enclosing stream's nextLoadPosition.
     */
    inner class PositionTrackingTrackOutput(
        sampleQueue: SampleQueue
    ) : SampleQueueTrackOutput(sampleQueue) {
        override fun sampleMetadata(
            timeUs: Long,
            flags: Int,
            size: Int,
            offset: Int,
            cryptoData: TrackOutput.CryptoData?,
        ) {
            super.sampleMetadata(timeUs, flags, size, offset, cryptoData)
            // Updated after the metadata is queued, so the load position follows the newest
            // committed sample, e.g. 5_000_000 after a sample at that time.
            nextLoadPosition = timeUs
        }
    }
}
