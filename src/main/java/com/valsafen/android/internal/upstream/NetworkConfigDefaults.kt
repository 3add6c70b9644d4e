/*
 * Supplies a NetworkConfiguration built with every builder default, cached for fallback values.
 */
package com.valsafen.android.internal.upstream

import com.valsafen.android.api.player.NetworkConfiguration

object NetworkConfigDefaults {
    private const val DEFAULT_MIN_MANIFEST_RETRY_COUNT = 3

    /**
     * Built on first access without locking, so concurrent first reads may each build one.
     */
    internal val defaultNetworkConfiguration by lazy(LazyThreadSafetyMode.NONE) {
        NetworkConfigDefaults.createDefaultNetworkConfiguration()
    }

    fun createDefaultNetworkConfiguration(): NetworkConfiguration {
        return NetworkConfiguration.Builder().build()
    }
}
