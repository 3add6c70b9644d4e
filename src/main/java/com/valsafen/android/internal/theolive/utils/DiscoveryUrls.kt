/*
 * Holds the fixed discovery base URLs and decides which JSON response shape a discovery URL
 * returns.
 */
package com.valsafen.android.internal.theolive.utils

import java.net.URL

object DiscoveryUrls {
    const val THEOLIVE_API_URL = "https://lookup.streaming.example/v2/publications/";
    const val THEOLIVE_API_DEV_URL = "https://lookup.staging.example/v2/publications/";
    const val THEOLIVE_API_DEV_V2_URL = "https://lookup.staging.example/v2/distributions/";
    const val THEOLIVE_API_V2_URL = "https://lookup.streaming.example/v2/distributions/";
    const val THEOLIVE_API_MOCK_URL = "https://static.media.example/test/discovery/";

    /**
     * A URL counts as v2 when its path contains distributions or it starts with the mock or
     * sandbox prefix; anything else is parsed in the older format by DistributionEntry.
     */
    fun isV2DiscoveryUrl(url: URL): Boolean {
        if(url.path.contains("distributions")) return true;
        if(url.toString().startsWith(THEOLIVE_API_MOCK_URL)) return true;
        if(url.toString().startsWith("https://api.sandbox.example/discovery/")) return true;
        return false;
    }
}
