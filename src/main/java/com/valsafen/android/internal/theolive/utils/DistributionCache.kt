/*
 * Keeps one DistributionEntry per distribution id, so repeated lookups share a single in-flight or
 * finished fetch. All entries launch their fetches on one shared scope, whose SupervisorJob keeps
 * one failed fetch from cancelling the others.
 */
package com.valsafen.android.internal.theolive.utils

import android.util.Log
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class DistributionCache(private val network: NetworkClient, private val config: THEOLiveConfig) {
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    private val map = mutableMapOf<String, DistributionEntry>()

    fun getDistribution(
        id: String,
        headers: Map<String, String> = mapOf(),
        deviceType: String,
        profile: String?
    ): DistributionEntry {
        val entry = map[id]
        // An entry is replaced only when its device type differs. A cached entry is returned as it
        // is even if the headers or profile differ from those it was built with, and expiry is
        // left to the entry.
        if(entry == null || entry.deviceType != deviceType) {
            if(Logger.isTagEnabled("THEO_Live")) {
                val message = "Creating DistributionEntry for id $id"
                Log.d("THEO_Live", message)
                Logger.dispatchLog(Log.DEBUG, "THEO_Live", message)
            }
            val entry = DistributionEntry(id, network, config, deviceType, headers, profile, scope)
            map[id] = entry
            return entry
        }

        return entry
    }
}
