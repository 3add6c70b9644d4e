package com.valsafen.android.internal.player.track.texttrack

import com.valsafen.android.internal.player.track.texttrack.cue.TextTrackCueImpl
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Adds to [result] every cue of this track that ends after [from] and is not in [result] yet.
 * Iteration stops at the first cue that starts after [to].
 */
internal fun TextTrackImpl.collectCuesBetween(
    from: Duration,
    to: Duration,
    result: MutableCollection<TextTrackCueImpl>,
) {
    for (cue in this.cues.asList()) {
        // Relies on cues being ordered by start time; otherwise cues after the first late starter
        // are never seen.
        if (cue.startTime.toDuration(DurationUnit.SECONDS) > to) {
            break
        }
        // A cue ending exactly at from is left out. The duplicate check depends on result's
        // contains.
        if (from < cue.endTime.toDuration(DurationUnit.SECONDS) && cue !in result) {
            result.add(cue)
        }
    }
}
