/*
 * Adapts a media3 DefaultBandwidthMeter to the Media3BandwidthMeterBackend contract by forwarding
 * listener registration, the bitrate estimate and the transfer callbacks to the wrapped meter.
 * Payload bytes are not used here: onBytesReceived does nothing and supportsBytesReceived reports
 * false, so the estimate is built only from the byte counts passed to onBytesTransferred.
 */
package com.valsafen.android.internal.upstream

import android.os.Handler
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter

internal class DefaultMeterBackend(private val defaultMeter: DefaultBandwidthMeter) :
    Media3BandwidthMeterBackend {
    override fun addEventListener(
        eventHandler: Handler,
        eventListener: BandwidthMeter.EventListener
    ) {
        defaultMeter.addEventListener(eventHandler, eventListener)
    }

    override fun getBitrateEstimate(): Long {
        return defaultMeter.bitrateEstimate
    }

    /**
     * Returns the wrapped meter's listener rather than this backend, so transfers reported to it
     * reach the meter directly.
     */
    override fun getTransferListener(): TransferListener {
        return defaultMeter.transferListener
    }

    /**
     * Left empty because the wrapped meter measures from transferred byte counts, not from payload
     * contents.
     */
    override fun onBytesReceived(
        source: DataSource,
        dataSpec: DataSpec,
        bytes: ByteArray,
        isNetwork: Boolean
    ) {
    }

    override fun onBytesTransferred(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean,
        bytesTransferred: Int
    ) {
        defaultMeter.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred)
    }

    override fun onTransferEnd(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean
    ) {
        defaultMeter.onTransferEnd(source, dataSpec, isNetwork)
    }

    override fun onTransferInitializing(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean
    ) {
        return defaultMeter.onTransferInitializing(source, dataSpec, isNetwork)
    }

    override fun onTransferStart(
        source: DataSource,
        dataSpec: DataSpec,
        isNetwork: Boolean
    ) {
        return defaultMeter.onTransferStart(source, dataSpec, isNetwork)
    }

    override fun removeEventListener(eventListener: BandwidthMeter.EventListener) {
        return defaultMeter.removeEventListener(eventListener)
    }

    /**
     * False tells the caller not to route byte arrays to this backend.
     */
    override fun supportsBytesReceived(): Boolean {
        return false
    }
}
