/*
 * Routes every media3 transfer callback to one of two backends, the default meter or the HESP
 * backend, chosen by switchSourceType. Samples from the active backend reach one internal
 * listener, which persists the bitrate and re-dispatches the sample to this meter's own listeners,
 * so outside listeners stay registered across backend switches. Construction reads the stored
 * bandwidth to seed the default meter and must run on a thread with a Looper, because the handler
 * binds to it.
 */
package com.valsafen.android.internal.upstream

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import com.valsafen.android.api.source.SourceType

/**
 * Bandwidth meter for media3 that uses the stored available bandwidth as the initial bitrate estimate.
 *
 * Will store the bitrate estimate if a new measurement has been reported by the active backend via the [Media3BandwidthMeterBackend.addEventListener].
 */
class PersistingBandwidthMeter(
    context: Context,
) : BandwidthMeter, TransferListener, BytesReceivedListener {

    private val availableBandwidth: BandwidthStorage = BandwidthStorage(context)
    /**
     * Set to null after the first persisted sample, so every later sample with positive time and
     * bytes is stored.
     */
    private var initialBitrateEstimate: Long? = availableBandwidth.storedBandwidth?.toLong()

    private val defaultBackend: DefaultMeterBackend

    init {
        val builder = DefaultBandwidthMeter.Builder(context)
        // With no stored value the builder keeps its own default initial estimate.
        initialBitrateEstimate?.let {
            builder.setInitialBitrateEstimate(it)
        }
        defaultBackend = DefaultMeterBackend(builder.build())
    }

    private val hespBackend = HespBandwidthMeterBackend()

    private val dispatcher = BandwidthMeter.EventListener.EventDispatcher()
    /**
     * Looper.myLooper() is null on a thread without a looper, so checkNotNull throws there;
     * backend samples are delivered on this looper.
     */
    private val handler = Handler(checkNotNull(Looper.myLooper()))

    private var backend: Media3BandwidthMeterBackend = defaultBackend
    /**
     * Stores a sample only when it has elapsed time and bytes and does not just echo the seeded
     * estimate, but always dispatches it. Example: seeded 2_000_000, a sample of 120 ms, 50_000
     * bytes, 2_000_000 is forwarded and not stored.
     */
    private val backendListener = BandwidthMeter.EventListener { elapsedMs, bytes, bitrate ->
        if (elapsedMs > 0 && bytes > 0 && initialBitrateEstimate != bitrate) {
            initialBitrateEstimate = null
            availableBandwidth.storedBandwidth = bitrate.toDouble()
        }
        dispatcher.bandwidthSample(elapsedMs, bytes, bitrate)
    }

    /**
     * Kotlin runs initializers in declaration order, so this block must follow both backend and
     * backendListener.
     */
    init {
        backend.addEventListener(
            handler,
            backendListener
        )
    }

    override fun addEventListener(
        eventHandler: Handler,
        eventListener: BandwidthMeter.EventListener
    ) {
        dispatcher.addListener(eventHandler, eventListener)
    }

    override fun getBitrateEstimate(): Long {
        return backend.getBitrateEstimate()
    }

    override fun onBytesReceived(
        source: DataSource,
        dataSpec: DataSpec,
        bytes: ByteArray,
        isNetwork: Boolean
    ) {
        backend.onBytesReceived(
            source,
            dataSpec,
            bytes,
            isNetwork
        )
    }

    override fun onBytesTransferred(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean,
        bytesTransferred: Int
    ) {
        backend.onBytesTransferred(
            source,
            dataSpec,
            isNetwork,
            bytesTransferred
        )
    }

    override fun onTransferEnd(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean
    ) {
        backend.onTransferEnd(
            source,
            dataSpec,
            isNetwork
        )
    }

    override fun onTransferInitializing(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean
    ) {
        backend.onTransferInitializing(
            source,
            dataSpec,
            isNetwork
        )
    }

    override fun onTransferStart(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean
    ) {
        backend.onTransferStart(
            source,
            dataSpec,
            isNetwork
        )
    }

    override fun removeEventListener(eventListener: BandwidthMeter.EventListener) {
        dispatcher.removeListener(eventListener)
    }

    /**
     * Returns this so transfers go through the active-backend routing.
     */
    override fun getTransferListener(): TransferListener? {
        return this
    }

    /**
     * Only clears the HESP estimator; the default meter keeps its estimate.
     */
    fun reset() {
        hespBackend.reset()
    }

    /**
     * Follows the active backend, so the answer can change after switchSourceType.
     */
    override fun supportsBytesReceived(): Boolean {
        return backend.supportsBytesReceived()
    }

    /**
     * Moves backendListener to the new backend so only the active one feeds samples; transfers
     * already started keep reporting their later callbacks to whichever backend is active then.
     */
    fun switchSourceType(sourceType: SourceType) {
        val updated = when (sourceType) {
            SourceType.HESP -> hespBackend
            else -> defaultBackend
        }
        if (backend != updated) {
            backend.removeEventListener(backendListener)
            backend = updated
            updated.addEventListener(handler, backendListener)
        }
    }
}
