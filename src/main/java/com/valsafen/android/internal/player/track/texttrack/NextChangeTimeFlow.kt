/*
 * Adapts a duration flow so that collecting it yields only values that differ from a given change
 * time, by routing every emission through a ChangeTimeFilter.
 */
package com.valsafen.android.internal.player.track.texttrack

import kotlin.time.Duration
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class NextChangeTimeFlow(
    /**
     * The original flow
     */
    private val flow: Flow<Duration>,

    /**
     * This filters out emissions with the given [nextChangeTime].
     */
    private val nextChangeTime: Duration,
) : Flow<Duration> {

    override suspend fun collect(collector: FlowCollector<Duration>) {
        // Each collect call builds a fresh filter around the caller's collector and subscribes to
        // the wrapped flow.
        flow.collect(
            ChangeTimeFilter(
                collector = collector,
                nextChangeTime = nextChangeTime,
            )
        )
    }
}
