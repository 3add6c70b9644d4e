/*
 * Fetches and holds the channel description for one distribution id, starting the request on
 * construction. update launches a coroutine that tries each discovery base URL in turn and keeps
 * the resulting Deferred. A failure, or an age over sixty minutes, makes the next await or cancel
 * start a fresh fetch.
 */
package com.valsafen.android.internal.theolive.utils

import android.net.Uri
import android.util.Log
import com.valsafen.android.api.theolive.THEOLiveConfig
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.theolive.model.channel.Channel2
import com.valsafen.android.internal.theolive.model.channel.DistributionException
import com.valsafen.android.internal.theolive.model.channel.DistributionMapper
import com.valsafen.android.internal.theolive.model.channel.DistributionResponse
import com.valsafen.android.internal.util.Logger
import com.valsafen.android.internal.util.gson.GsonHelper
import java.io.IOException
import java.net.URL
import kotlin.time.Duration.Companion.minutes
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

class DistributionEntry(
    private val distributionId: String,
    private val network: NetworkClient,
    private val config: THEOLiveConfig,
    val deviceType: String,
    private val headers: Map<String, String>,
    private val profile: String?,
    private val scope: CoroutineScope
) {
    /**
     * Set by onCompletion when the fetch ends with any exception, cancellation included, and
     * cleared by update.
     */
    private var isError = false
    /**
     * Assigned by the update call in init, so await and cancel never read it uninitialised.
     */
    private lateinit var result: Deferred<Channel2>
    /**
     * Reset on every update, so the sixty-minute age counts from the latest fetch start.
     */
    private var creationTime = TimeSource.Monotonic.markNow()

    init {
        update()
    }

    private fun onCompletion(cause: Throwable?) {
        if(cause != null) {
            isError = true
        }
    }

    @OptIn(ExperimentalTime::class,)
    suspend fun await(): Channel2 {
        // refetch after a failure or once the entry is older than an hour
        if(isError) {
            update()
        } else if(creationTime.elapsedNow() > 60.minutes) {
            update()
        }
        // Suspends until the current fetch finishes and rethrows its exception if the fetch
        // failed.
        return result.await()
    }

    @OptIn(ExperimentalTime::class,)
    fun cancel() {
        if(isError) {
            update()
        } else if(creationTime.elapsedNow() > 60.minutes) {
            update()
        }
        result.cancel()
    }

    fun update() {
        isError = false
        creationTime = TimeSource.Monotonic.markNow()
        val deferred = scope.async {
            val urls = mutableListOf<String>()
            // A configured non-empty URL is tried first, ahead of the two default base URLs.
            if (!config.discoveryUrl.isNullOrEmpty()) {
                urls.add(config.discoveryUrl!!)
            }
            urls.add(DiscoveryUrls.THEOLIVE_API_URL)
            urls.add(DiscoveryUrls.THEOLIVE_API_V2_URL)
            // Chromecast identifies as the web SDK and omits osName; every other device type sends
            // osName android and sdkType native.
            val params = if(deviceType == "chromecast") {
                mutableMapOf("deviceType" to deviceType, "sdkType" to "web")
            } else {
                mutableMapOf("deviceType" to deviceType, "osName" to "android", "sdkType" to "native")
            }
            if (profile != null) {
                params["profile"] = profile
            }
            // Only a DistributionException moves on to the next URL; any other exception fails the
            // Deferred at once.
            for (url in urls) {
                try {
                    return@async fetchDistribution(distributionId, url, headers, params)
                } catch (e: DistributionException) {
                    continue
                }
            }
            throw DistributionException()
        }
        result = deferred
        // If the fetch has already finished, the handler runs immediately, so a failure is still
        // flagged.
        deferred.invokeOnCompletion(::onCompletion)
    }

    private suspend fun fetchDistribution(
        id: String,
        baseUrl: String,
        headers: Map<String, String>,
        queryParams: Map<String, String>
    ): Channel2 {
        if(Logger.isTagEnabled("THEO_Live")) {
            val message = "fetchDistribution id $id"
            Log.d("THEO_Live", message)
            Logger.dispatchLog(Log.DEBUG, "THEO_Live", message)
        }
        // The id becomes a path segment and each parameter becomes an encoded query pair, e.g. id
        // abc with deviceType tv gives base/abc?deviceType=tv.
        val uriBuilder = Uri.parse(baseUrl).buildUpon().appendPath(id)
        for (entry in queryParams) {
            uriBuilder.appendQueryParameter(entry.key, entry.value)
        }
        val url = URL(uriBuilder.build().toString())
        network.createInterceptableRequest("GET", url, headers.toMutableMap()).use { request ->
            try {
                if(Logger.isTagEnabled("THEO_Live")) {
                    val message = "fetching from $url"
                    Log.d("THEO_Live", message)
                    Logger.dispatchLog(Log.DEBUG, "THEO_Live", message)
                }
                val response = request.open()
                // A non-200 status becomes a DistributionException, so the caller's loop tries the
                // next base URL.
                if (response.status != 200) {
                    throw DistributionException()
                }
                val body = response.getBody().decodeToString()
                var channel = if(DiscoveryUrls.isV2DiscoveryUrl(request.url))
                    GsonHelper.fromJson(body, Channel2::class.java)
                else
                    DistributionMapper.mapToDistribution(GsonHelper.fromJson(body, DistributionResponse::class.java))
                // copy target latency from channel config to endpoints config:
                for (endpoint in channel.endpoints) {
                    endpoint.targetLatency = channel.targetLatency
                }
                return channel
            } catch (e: IOException) {
                throw DistributionException()
            }
        }
    }

}
