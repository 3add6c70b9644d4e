package com.valsafen.android.internal.upstream

import androidx.media3.common.C
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.valsafen.android.api.player.NetworkConfiguration
import com.valsafen.android.internal.player.media3.Media3Player
import kotlin.math.pow

/**
 * A [LoadErrorHandlingPolicy] to control the number of retries for different data types.
 */
class RetryLoadErrorPolicy(
    private val player: Media3Player? = null,
    networkConfiguration: NetworkConfiguration? = null
) : DefaultLoadErrorHandlingPolicy() {

    /**
     * Null when no configuration is given; each data type then uses its own fallback below.
     */
    private val maxRetries = networkConfiguration?.maxRetries

    /**
     * Backoff bounds in milliseconds, taken from the default NetworkConfiguration when not
     * configured.
     */
    private val minimumBackOff = networkConfiguration?.minimumBackOff ?: NetworkConfigDefaults.defaultNetworkConfiguration.minimumBackOff
    private val maximumBackOff = networkConfiguration?.maximumBackOff ?: NetworkConfigDefaults.defaultNetworkConfiguration.maximumBackOff

    override fun getMinimumLoadableRetryCount(dataType: Int): Int {
        return when (dataType) {
            C.DATA_TYPE_MEDIA_INITIALIZATION,
            C.DATA_TYPE_MEDIA,
            C.DATA_TYPE_MEDIA_PROGRESSIVE_LIVE -> {
                // Media loads use maxRetries as given, Int.MAX_VALUE included; when unset, the
                // parent policy decides.
                maxRetries ?: super.getMinimumLoadableRetryCount(dataType)
            }

            C.DATA_TYPE_MANIFEST -> {
                // Manifests never retry without bound: an unset or Int.MAX_VALUE maxRetries
                // becomes 3.
                maxRetries?.takeIf { it != Int.MAX_VALUE } ?: 3
            }

            else -> {
                3
            }
        }
    }

    /**
     * Delay doubles per error and is clamped. Example: minimumBackOff 200, errorCount 3 gives 200
     * * 4 = 800 ms, capped at maximumBackOff.
     */
    override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
        val retry = super.getRetryDelayMsFor(loadErrorInfo)
        // If the parent policy gives up, this policy never retries either.
        if (retry == C.TIME_UNSET) return C.TIME_UNSET

        // Text tracks stop retrying once the retry count is reached, and the player is told of the
        // failed track.
        val mediaLoadData: MediaLoadData = loadErrorInfo.mediaLoadData

        // Check if its a sub-text track
        if (mediaLoadData.trackType == C.TRACK_TYPE_TEXT) {
            // Check if exceeded retry count
            if (loadErrorInfo.errorCount >= getMinimumLoadableRetryCount(mediaLoadData.dataType)) {

                // Send out error synchronously
                // trackFormat can be null
                mediaLoadData.trackFormat?.let {
                    player?.errorTextTrack(it)
                }

                // Return after notifying. Don't do anything more
                return C.TIME_UNSET
            }
        }

        // For other situations, just do regular processing
        // leverage minimumBackOff and maximumBackOff
        // which are in milliseconds
        // Computed in Double, which saturates, so a long run of errors stays at maximumBackOff.
        return (minimumBackOff * 2.0.pow(loadErrorInfo.errorCount - 1)).toLong().coerceIn(
            minimumValue = minimumBackOff,
            maximumValue = maximumBackOff
        )
    }
}
