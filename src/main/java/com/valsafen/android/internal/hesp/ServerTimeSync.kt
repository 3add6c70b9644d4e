/*
 * Keeps a local-to-server time offset current. Creation fetches reference times once, then a
 * background coroutine refetches them after each SYNC_REFRESH_TIME delay until destroy cancels its
 * scope.
 */
package com.valsafen.android.internal.hesp

import java.net.URL
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ServerTimeSync private constructor(
  private var referenceTimes: ReferenceTimes,
  private val timeServer: URL) {

  private val scope = CoroutineScope(Dispatchers.Default)

  companion object {
    // The first fetch happens here, so a failure propagates to the caller instead of being
    // ignored.
    suspend fun create(timeServer: String): ServerTimeSync {
      val url = URL(timeServer)
      val referenceTimes = TimeSyncUtils.calculateReferenceTimes(url)
      return ServerTimeSync(referenceTimes, url)
    }
  }

  init {
    scope.launch { updateLoop() }
  }

  // Periodically refreshes the reference times; failed refreshes keep the previous values.
  private suspend fun updateLoop() {
    while (true) {
      delay(TimeSyncUtils.SYNC_REFRESH_TIME)
      try {
        referenceTimes = TimeSyncUtils.calculateReferenceTimes(timeServer)
      } catch (ignored: Exception) {}
    }
  }

  fun destroy() {
    scope.cancel()
  }
  /**
   * Positive when local time is ahead of the server: local 10s, server 7s gives 3s.
   */
  fun getServerOffset(): Duration = referenceTimes.localTime - referenceTimes.serverTime
}
