/*
 * Restricts adaptive track choice in two optional ways on top of the base adaptive selection. With
 * a cache, each update first lets the base rule pick only among formats whose next or queued chunk
 * has cached bytes; the first update that finds none turns that mode off for good and reruns the
 * base rule. With an abr strategy and cached-only mode off, every track but the one the strategy
 * picks is reported excluded until LoadState says a first chunk has loaded. The queue and
 * iterators reach canSelectFormat through fields set only for the span of a base call.
 */
package com.valsafen.android.internal.trackselection

import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.util.Clock
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheKeyFactory
import androidx.media3.exoplayer.source.chunk.MediaChunk
import androidx.media3.exoplayer.source.chunk.MediaChunkIterator
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.google.common.collect.ImmutableList
import com.valsafen.android.api.abr.AbrStrategyConfiguration
import com.valsafen.android.api.abr.AbrStrategyType

/**
 * State must be assigned before isTrackExcluded or updateSelectedTrack read it, since reading an
 * unset lateinit property throws.
 */
@OptIn(UnstableApi::class)
class CachedAdaptiveTrackSelection(
    private val cache: Cache?,
    private val cacheKeyFactory: CacheKeyFactory = CacheKeyFactory.DEFAULT,
    private val abrStrategy: AbrStrategyConfiguration?,
    group: TrackGroup,
    tracks: IntArray,
    type: Int,
    private val bandwidthMeter: BandwidthMeter,
    minDurationForQualityIncreaseMs: Long,
    maxDurationForQualityDecreaseMs: Long,
    minDurationToRetainAfterDiscardMs: Long,
    maxWidthToDiscard: Int,
    maxHeightToDiscard: Int,
    bandwidthFraction: Float,
    bufferedFractionToLiveEdgeForQualityIncrease: Float,
    adaptationCheckpoints: List<AdaptiveTrackSelection.AdaptationCheckpoint>,
    clock: Clock,
): AdaptiveTrackSelection(
    group,
    tracks,
    type,
    bandwidthMeter,
    minDurationForQualityIncreaseMs,
    maxDurationForQualityDecreaseMs,
    minDurationToRetainAfterDiscardMs,
    maxWidthToDiscard,
    maxHeightToDiscard,
    bandwidthFraction,
    bufferedFractionToLiveEdgeForQualityIncrease,
    adaptationCheckpoints,
    clock,
) {

    /**
     * Set only during the base calls in evaluateQueueSize and in the cached-only pass of
     * updateSelectedTrack, and null otherwise.
     */
    private var queue: List<MediaChunk>? = null
    /**
     * Set only during the cached-only pass of updateSelectedTrack, so canSelectFormat never sees
     * iterators while queue size is evaluated.
     */
    private var mediaChunkIterators: Array<out MediaChunkIterator>? = null

    /**
     * Starts true only when a cache is given; once cleared it is never set again.
     */
    private var selectCachedChunksOnly: Boolean = cache != null
    /**
     * Written by canSelectFormat and read after the base update returns.
     */
    private var foundCachedChunk = false

    class LoadState {
        var hasLoadedFirstChunk: Boolean = false
    }

    /**
     * Held by reference, so the flag set in updateSelectedTrack is seen by anything else holding
     * the same LoadState.
     */
    @get:UnstableApi
    @set:UnstableApi
    internal lateinit var state: LoadState

    /**
     * In cached-only mode a format qualifies when the first chunk its iterator would load, or any
     * queued chunk of that format, has cached bytes at its start position; the base bitrate rule
     * is skipped then.
     */
    public override fun canSelectFormat(format: Format, bitrate: Int, effectiveBitrate: Long): Boolean {
        if (!selectCachedChunksOnly) {
            return super.canSelectFormat(format, bitrate, effectiveBitrate)
        }
        val trackIndex = this.indexOf(format)
        // getOrNull yields null for an index outside the array, so a format with no iterator goes
        // straight to the queue check.
        val initializationIterator = mediaChunkIterators?.getOrNull(trackIndex)
        initializationIterator?.apply {
            reset()
            // Reads the first chunk's dataSpec, then resets again so the iterator is left at its
            // start.
            val dataSpec = if(next()) dataSpec else null
            reset()
            cache?.let {cache ->
                dataSpec?.let {dataSpec ->
                    val key = cacheKeyFactory.buildCacheKey(dataSpec)
                    val cachedLength = cache.getCachedLength(key, dataSpec.position, dataSpec.length)
                    // A positive cached length means bytes at dataSpec.position are in the cache;
                    // an uncached start gives a negative value.
                    if (cachedLength > 0) {
                        foundCachedChunk = true
                        return true
                    }
                }
            }
        }
        // With no queue set this throws IllegalStateException, so the method must only be reached
        // in cached-only mode while a base call has queue set; an empty queue just returns false.
        queue?.let {
            if (it.isNotEmpty()) {
                for (chunk in it) {
                    if (chunk.trackFormat == format) {
                        val dataSpec = chunk.dataSpec
                        cache?.let {cache ->
                            val key = cacheKeyFactory.buildCacheKey(dataSpec)
                            val cachedLength = cache.getCachedLength(key, dataSpec.position, dataSpec.length)
                            if (cachedLength > 0) {
                                foundCachedChunk = true
                                return true
                            }
                        }
                    }
                }
            }
        } ?: throw java.lang.IllegalStateException("Required value was null.")
        return false
    }

    /**
     * Sets the queue so canSelectFormat can test queued chunks while the base decides how many to
     * keep.
     */
    override fun evaluateQueueSize(playbackPositionUs: Long, queue: MutableList<out MediaChunk>): Int {
        this.queue = queue
        val evaluateQueueSize = super.evaluateQueueSize(playbackPositionUs, queue)
        this.queue = null
        return  evaluateQueueSize
    }

    /**
     * Reports excluded every index whose format differs from the strategy's format, leaving only
     * that track selectable.
     */
    override fun isTrackExcluded(index: Int, nowMs: Long): Boolean {
        // Until the first chunk has loaded, exclude every track but the one picked by the abr strategy, if one is set
        if(selectCachedChunksOnly || abrStrategy == null || state.hasLoadedFirstChunk) {
            return super.isTrackExcluded(index, nowMs)
        }

        val defaultFormat: Format? = when(abrStrategy.type) {
            AbrStrategyType.PERFORMANCE -> {
                // The base selection orders tracks by decreasing bitrate, so last is the lowest
                // bitrate and first the highest.
                trackGroup.getFormat(tracks.last())
            }
            AbrStrategyType.QUALITY -> {
                trackGroup.getFormat(tracks.first())
            }
            AbrStrategyType.BANDWIDTH -> {
                // A configured bitrate takes precedence over the meter's current estimate.
                val maxBandwidth = abrStrategy.metadata?.bitrate?.toLong()
                    ?: bandwidthMeter.bitrateEstimate
                // Takes the first, so highest, track whose known bitrate fits: with a limit of
                // 2000000 and bitrates 5000000, 3000000, 1500000, 800000 it picks 1500000; with a
                // limit of 500000 nothing fits and the lowest track is used.
                val maxBandwidthTrack = tracks.find {
                    val bitrate = trackGroup.getFormat(it)
                        .bitrate
                    bitrate != Format.NO_VALUE && bitrate <= maxBandwidth
                } ?: tracks.last()
                trackGroup.getFormat(maxBandwidthTrack)
            }
        }
        val currentFormat = getFormat(index)
        return currentFormat != defaultFormat
    }

    override fun updateSelectedTrack(playbackPositionUs: Long, bufferedDurationUs: Long, availableDurationUs: Long, queue: MutableList<out MediaChunk>, mediaChunkIterators: Array<out MediaChunkIterator>) {

        // Track first chunk to stop excluding tracks
        if(bufferedDurationUs > 0 || queue.size > 1) {
            // One queued chunk with nothing buffered does not count; a second chunk or any
            // buffered duration does, and the flag is never cleared here.
            state.hasLoadedFirstChunk = true
        }

        // First pass: the base rule runs with canSelectFormat limited to cached formats.
        if(selectCachedChunksOnly) {
            foundCachedChunk = false
            this.queue = queue
            this.mediaChunkIterators = mediaChunkIterators
            super.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs, queue, mediaChunkIterators)
            this.queue = null
            this.mediaChunkIterators = null
            // Any cached candidate means the base choice from this pass stands.
            if(foundCachedChunk) {
                return
            }
            // No cached chunks found, switch to online mode and select track as usual
            selectCachedChunksOnly = false

            // Reset initialized mediaChunkIterators to be used for the next update
            for (iterator in mediaChunkIterators) {
                // Leaves every iterator at its start before the base rule runs a second time.
                iterator.reset()
            }
        }
        // Runs the base rule in normal mode, both when cached-only mode was already off and right
        // after it was turned off above.
        return super.updateSelectedTrack(playbackPositionUs, bufferedDurationUs, availableDurationUs, queue, mediaChunkIterators)
    }

    /**
     * Passes the cache and tuning values to each selection it builds, widening the Int durations
     * to Long.
     */
    class CachedFactory(
        private val cache: Cache?,
        private val cacheKeyFactory: CacheKeyFactory = CacheKeyFactory.DEFAULT,
        private val minDurationForQualityIncreaseMs: Int = AdaptiveTrackSelection.DEFAULT_MIN_DURATION_FOR_QUALITY_INCREASE_MS,
        private val maxDurationForQualityDecreaseMs: Int = AdaptiveTrackSelection.DEFAULT_MAX_DURATION_FOR_QUALITY_DECREASE_MS,
        private val minDurationToRetainAfterDiscardMs: Int = AdaptiveTrackSelection.DEFAULT_MIN_DURATION_TO_RETAIN_AFTER_DISCARD_MS,
        private val maxWidthToDiscard: Int = AdaptiveTrackSelection.DEFAULT_MAX_WIDTH_TO_DISCARD,
        private val maxHeightToDiscard: Int = AdaptiveTrackSelection.DEFAULT_MAX_HEIGHT_TO_DISCARD,
        private val bandwidthFraction: Float = AdaptiveTrackSelection.DEFAULT_BANDWIDTH_FRACTION,
        private val bufferedFractionToLiveEdgeForQualityIncrease: Float =
            AdaptiveTrackSelection.DEFAULT_BUFFERED_FRACTION_TO_LIVE_EDGE_FOR_QUALITY_INCREASE,
        private val clock: Clock = Clock.DEFAULT
    ) : AdaptiveTrackSelection.Factory(
        minDurationForQualityIncreaseMs,
        maxDurationForQualityDecreaseMs,
        minDurationToRetainAfterDiscardMs,
        maxWidthToDiscard,
        maxHeightToDiscard,
        bandwidthFraction,
        bufferedFractionToLiveEdgeForQualityIncrease,
        clock
    ) {
        /**
         * Read at each createAdaptiveTrackSelection call, so setting it affects only selections
         * created afterwards.
         */
        var abrStrategy: AbrStrategyConfiguration? = null

        public override fun createAdaptiveTrackSelection(
            group: TrackGroup,
            tracks: IntArray,
            type: Int,
            bandwidthMeter: BandwidthMeter,
            adaptationCheckpoints: ImmutableList<AdaptiveTrackSelection.AdaptationCheckpoint>
        ): AdaptiveTrackSelection {
            return CachedAdaptiveTrackSelection(
                cache,
                cacheKeyFactory,
                abrStrategy,
                group,
                tracks,
                type,
                bandwidthMeter,
                minDurationForQualityIncreaseMs.toLong(),
                maxDurationForQualityDecreaseMs.toLong(),
                minDurationToRetainAfterDiscardMs.toLong(),
                maxWidthToDiscard,
                maxHeightToDiscard,
                bandwidthFraction,
                bufferedFractionToLiveEdgeForQualityIncrease,
                adaptationCheckpoints,
                clock
            )
        }
    }
}
