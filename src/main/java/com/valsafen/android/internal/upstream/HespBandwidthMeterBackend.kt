package com.valsafen.android.internal.upstream

import android.os.Handler
import android.os.SystemClock
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import com.valsafen.android.internal.player.media3.DataSpecCustomData
import kotlin.time.Duration
import kotlin.time.Duration.Companion.nanoseconds
import kotlin.time.DurationUnit

/**
 * Measures bandwidth from the raw received bytes, using only network transfers whose DataSpec
 * custom data asks for it.
 */
internal class HespBandwidthMeterBackend : Media3BandwidthMeterBackend {

    private val eventDispatcher = BandwidthMeter.EventListener.EventDispatcher()

    // For each data spec transfer we need a chunk detector.
    // If we don't have one when we receive the bytes we can ignore them
    private val requestChunker = mutableMapOf<Pair<DataSource, DataSpec>, ChunkDetector>()

    // Keeps track of the start time of the chunk start to compute the download time for the bandwidth sample
    private val requestChunkTime = mutableMapOf<Pair<DataSource, DataSpec>, Duration>()

    private val bitrateEstimator = BitrateEstimator()

    override fun addEventListener(
        eventHandler: Handler,
        eventListener: BandwidthMeter.EventListener
    ) {
        eventDispatcher.addListener(eventHandler, eventListener)
    }

    @Synchronized
    override fun getBitrateEstimate(): Long = bitrateEstimator.getEstimate()

    @Synchronized
    override fun onBytesReceived(
        source: DataSource,
        dataSpec: DataSpec,
        bytes: ByteArray,
        isNetwork: Boolean
    ) {
        if (isNetwork) {
            val customData = dataSpec.customData
            if (customData is DataSpecCustomData && customData.useForBandwidthMeasurement
            ) {

                val length = bytes.size
                val transferKey = source to dataSpec
                val now = SystemClock.elapsedRealtimeNanos().nanoseconds

                val startTime = requestChunkTime[transferKey]
                if (startTime == null) {
                    // If we don't have the start time, only record the current time.
                    // We will use the next frame as elapsed. Could have been anywhere in the middle of the transfer
                    requestChunkTime[transferKey] = now
                    return
                }

                // We have a start time. Compute the total time since and start new time measurement
                val chunkTime = now - startTime
                // Timing restarts on every call, so each sample covers only the time since the
                // previous delivery.
                requestChunkTime[transferKey] = now

                // No detector means onTransferStart was not seen for this key. The timestamp above
                // is still updated.
                val chunker = requestChunker[transferKey] ?: return

                val chunkResult = chunker.processData(bytes)

                if (chunkResult.didStartNewMdat) {
                    // If a new chunk was detected, ignore total time so far
                    return
                }

                // Ignore small chunks
                if (length < BandwidthLimits.MIN_CHUNK_SIZE_BYTES) {
                    return
                }

                // Example: 40 ms between deliveries of 5,000 bytes gives a 40 ms, 5,000-byte
                // sample.
                val chunkTotalTimeRoundTripMs = chunkTime.toInt(DurationUnit.MILLISECONDS)

                // Only this delivery's byte count and elapsed time feed the estimator.
                bitrateEstimator.addEstimate(length, chunkTime)

                // Add measurement times
                eventDispatcher.bandwidthSample(
                    chunkTotalTimeRoundTripMs,
                    length.toLong(),
                    getBitrateEstimate()
                )
            }
        }
    }

    /**
     * Removing both entries stops the maps from growing with finished transfers. Keys match
     * through DataSource and DataSpec equality.
     */
    @Synchronized
    override fun onTransferEnd(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean
    ) {
        val transferKey = source to dataSpec
        requestChunker.remove(transferKey)
        requestChunkTime.remove(transferKey)
    }

    @Synchronized
    override fun onTransferStart(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean
    ) {
        val transferKey = source to dataSpec
        requestChunker[transferKey] = ChunkDetector()
        // The first bytes received are timed from here, so they already yield a sample.
        requestChunkTime[transferKey] = SystemClock.elapsedRealtimeNanos().nanoseconds
    }

    override fun removeEventListener(eventListener: BandwidthMeter.EventListener) {
        eventDispatcher.removeListener(eventListener)
    }

    /**
     * Clears only the estimate. Per-transfer maps keep their entries.
     */
    @Synchronized
    fun reset() {
        bitrateEstimator.reset()
    }

    /**
     * Returns itself so that transfer callbacks reach this backend's maps.
     */
    override fun getTransferListener(): TransferListener {
        return this
    }

    /**
     * Ignored. Samples come only from onBytesReceived.
     */
    override fun onBytesTransferred(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean,
        bytesTransferred: Int
    ) {
    }

    override fun onTransferInitializing(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean
    ) {
    }

    override fun supportsBytesReceived(): Boolean {
        return true
    }
}
