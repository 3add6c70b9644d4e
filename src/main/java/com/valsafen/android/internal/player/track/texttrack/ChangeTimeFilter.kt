/*
 * Wraps a downstream collector and forwards each emitted duration unchanged, except values equal
 * to the stored change time, which are dropped.
 */
package com.valsafen.android.internal.player.track.texttrack

import kotlin.time.Duration
import kotlinx.coroutines.flow.FlowCollector

internal class ChangeTimeFilter(
    private val collector: FlowCollector<Duration>,
    private val nextChangeTime: Duration,
) : FlowCollector<Duration> {

    override suspend fun emit(
        /**
         * We drop [nextChangeTime].
         */
        value: Duration,
    ) {
        // Duration equality decides the drop, so repeats of any other value still pass through.
        if (value != nextChangeTime) {
            collector.emit(value = value)
        }
    }
}
