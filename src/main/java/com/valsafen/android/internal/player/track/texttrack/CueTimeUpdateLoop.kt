package com.valsafen.android.internal.player.track.texttrack

import com.valsafen.android.api.event.player.PlayerEventTypes
import com.valsafen.android.internal.event.EventFlows
import com.valsafen.android.internal.player.PlaybackTimings
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.merge

/**
 * Keeps cue state current while the scheduler has started and at least one track is enabled; it
 * returns otherwise, so it must be run again to resume.
 */
internal class CueTimeUpdateLoop(
    private val scheduler: CueTimeScheduler
) {

    suspend fun run(
        /**
         * Checked for cancellation at the start of every iteration and after every
         * [CueTimeScheduler.nextFrame] invocation.
         */
        scope: CoroutineScope
    ) {
        while (true) {
            scope.ensureActive()

            if (
                !scheduler.hasStarted ||
                scheduler.enabledTracks.isEmpty()
            ) {
                return
            }

            val nextFutureChangeTime = scheduler.getNextChangeTime()

            // The window scales with playback rate: at rate 2, media time moves twice as far per
            // interval, so the threshold doubles.
            if (
                nextFutureChangeTime - scheduler.player.currentTime.toDuration(DurationUnit.SECONDS) >
                PlaybackTimings.timeUpdateInterval * scheduler.player.playbackRate
            ) {
                // The next change is further away than one time update interval:
                // wait for either a timeupdate event or a change of the next change time.
                merge(
                    EventFlows.eventFlow(scheduler.player, PlayerEventTypes.TIMEUPDATE),
                    NextChangeTimeFlow(scheduler.nextChangeTimeFlow, nextFutureChangeTime)
                ).first()

            } else {
                // The next change is close, so advance frame by frame and update the active cues.

                scheduler.nextFrame()
                // Checked again because nextFrame suspends, so cues are never updated after
                // cancellation.
                scope.ensureActive()
                scheduler.timeMarchesOn()
            }
        }
    }
}
