package com.valsafen.android.internal.player

import com.valsafen.android.api.cast.chromecast.ChromecastConnectionCallback
import com.valsafen.android.api.source.SourceDescription

// Supplies the source for the active device type when a Chromecast session starts or stops.
class ChromecastSourceCallback(private val integration: TheoLiveIntegration) : ChromecastConnectionCallback {
    /**
     * The incoming source is ignored; the source is rebuilt for the chromecast device type.
     */
    override suspend fun onStartAsync(sourceDescription: SourceDescription): SourceDescription {
        return integration.getSourceForDeviceType("chromecast")
    }

    /**
     * On stop, this returns the source for the integration's own device type.
     */
    override suspend fun onStopAsync(sourceDescription: SourceDescription): SourceDescription {
        return integration.getSourceForDeviceType(integration.deviceType)
    }
}
