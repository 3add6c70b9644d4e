/*
 * Wraps one Media3 track group as a TextTrackImpl, taking its kind, source type and label from the
 * group's first format. It keeps the track's mode in step with the player's selection in both
 * directions. setMode writes selection overrides on the player, routed by an internal track type,
 * and the trackGroup setter updates the mode when the player's selection changes. onCues turns
 * each batch of timed Media3 cues into track cues, merging equal cues that overlap and holding
 * open-ended ones in unfinishedCues until a later batch closes them. REMOVECUE events prune that
 * set, and the pruning waits while closeUnfinishedCues is iterating.
 */
package com.valsafen.android.internal.track

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MimeTypes
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks
import androidx.media3.extractor.text.CuesWithTiming
import com.valsafen.android.api.event.EventListener
import com.valsafen.android.api.event.track.texttrack.RemoveCueEvent
import com.valsafen.android.api.event.track.texttrack.TextTrackEventTypes
import com.valsafen.android.api.player.track.texttrack.TextTrackKind
import com.valsafen.android.api.player.track.texttrack.TextTrackMode
import com.valsafen.android.api.player.track.texttrack.TextTrackReadyState
import com.valsafen.android.api.player.track.texttrack.TextTrackType
import com.valsafen.android.internal.abr.AbrPlayerHelper
import com.valsafen.android.internal.player.media3.Media3Formats
import com.valsafen.android.internal.player.media3.Media3Player
import com.valsafen.android.internal.player.track.TrackIds
import com.valsafen.android.internal.player.track.texttrack.TextTrackImpl
import com.valsafen.android.internal.player.track.texttrack.cue.MediaTextTrackCue
import com.valsafen.android.internal.player.track.texttrack.cue.TextTrackCueImpl
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class ExoTextTrackAdapter(
    private val player: Media3Player,
    trackGroup: Tracks.Group,
) : TextTrackImpl.Adapter {

    /**
     * Replacing the group re-derives the mode from the player's selection. A selected group means
     * SHOWING, a SHOWING track that lost selection becomes DISABLED, and HIDDEN or DISABLED tracks
     * that are not selected stay as they are; track.change() fires only when the mode actually
     * moved.
     */
    var trackGroup: Tracks.Group = trackGroup
        set(value) {
            field = value
            val previousMode = _mode
            if (value.isSelected) {
                _mode = TextTrackMode.SHOWING
            } else if (previousMode == TextTrackMode.SHOWING) {
                _mode = TextTrackMode.DISABLED
            }
            if (_mode != previousMode) {
                track.change()
            }
        }

    /**
     * Taken once from the constructor argument, so the trackGroup setter does not refresh it;
     * setMode compares overrides against this group.
     */
    val mediaTrackGroup: TrackGroup = trackGroup.mediaTrackGroup
    /**
     * Set once in init from getTextTrackType; setMode routes selection by it, and any value other
     * than 10001 or 10002 is handled as a regular text track.
     */
    private var trackType: Int
    /**
     * Only the group's first format is consulted, and every derived property of the track comes
     * from it.
     */
    val format: Format get() = mediaTrackGroup.getFormat(0)

    /**
     * Cues whose end time is still positive infinity, waiting for a later batch's start time to
     * close them.
     */
    private val unfinishedCues = HashSet<TextTrackCueImpl>()
    /**
     * True only while closeUnfinishedCues runs; onRemoveCue checks it so that it queues removals
     * instead of mutating the set during removeAll.
     */
    private var isUpdatingUnfinishedCues = false
    /**
     * Removals received during that pass, applied after iteration finishes.
     */
    private val unfinishedCuesToRemove = mutableSetOf<TextTrackCueImpl>()
    private var _mode: TextTrackMode

    val track: TextTrackImpl

    init {
        // An ExoTextTrackMetadata entry on the format takes precedence over role flags for the
        // kind and also supplies src.
        val metadata = format.metadata?.let { Media3Formats.getEntries(it) }?.filterIsInstance<ExoTextTrackMetadata>()?.firstOrNull()

        val kind = metadata?.kind ?: run {
            // Flags are tested in this order, so a format flagged as both subtitle and caption
            // counts as SUBTITLES; with no flag, text MIME types become SUBTITLES and everything
            // else METADATA.
            when {
                (format.roleFlags and C.ROLE_FLAG_SUBTITLE) != 0 -> TextTrackKind.SUBTITLES
                (format.roleFlags and C.ROLE_FLAG_CAPTION) != 0 -> TextTrackKind.CAPTIONS
                (format.roleFlags and C.ROLE_FLAG_DESCRIBES_VIDEO) != 0 -> TextTrackKind.DESCRIPTIONS
                (format.roleFlags and C.ROLE_FLAG_TRICK_PLAY) != 0 -> TextTrackKind.METADATA
                (format.roleFlags and C.ROLE_FLAG_SUPPLEMENTARY) != 0 -> TextTrackKind.METADATA
                else -> if (MimeTypes.isText(format.sampleMimeType)) {
                    TextTrackKind.SUBTITLES
                } else {
                    TextTrackKind.METADATA
                }
            }
        }

        // The sample MIME type and each space-separated codecs entry are matched together, so a
        // type named only in codecs counts the same as the sample MIME type.
        val types = listOf(format.sampleMimeType) + format.codecs?.split(' ').orEmpty()

        // First match wins: WebVTT, then SubRip, then the CEA-608/708 family (all reported as
        // CEA608), then TTML; Media3's own cue format falls back to WEBVTT and anything else is
        // NONE.
        val type = if (types.contains(MimeTypes.TEXT_VTT) ||
            types.contains(MimeTypes.APPLICATION_MP4VTT)
        ) {
            TextTrackType.WEBVTT
        } else if (types.contains(MimeTypes.APPLICATION_SUBRIP)) {
            TextTrackType.SRT
        } else if (types.contains(MimeTypes.APPLICATION_CEA608) ||
            types.contains(MimeTypes.APPLICATION_CEA708) ||
            types.contains(MimeTypes.APPLICATION_MP4CEA608)
        ) {
            TextTrackType.CEA608
        } else if (types.contains(MimeTypes.APPLICATION_TTML)) {
            TextTrackType.TTML
        } else if (format.sampleMimeType == MimeTypes.APPLICATION_MEDIA3_CUES) {
            TextTrackType.WEBVTT
        } else {
            TextTrackType.NONE
        }

        // The label falls back to the language; CEA captions without either get "CC" plus the
        // accessibility channel, which defaults to 1 when unset, so channel 3 gives "CC3".
        val label = format.label ?: format.language ?: if (type == TextTrackType.CEA608) {
            "CC" + (format.accessibilityChannel.takeUnless { it == Format.NO_VALUE } ?: 1)
        } else {
            null
        }

        trackType = getTextTrackType(
            kind = kind,
            label = label,
        )

        track = TextTrackImpl(
            id = format.id,
            uid = TrackIds.nextTrackUid(),
            label = label,
            language = format.language,
            type = kind.type,
            inBandMetadataTrackDispatchType = "",
            readyState = TextTrackReadyState.NONE,
            sourceType = type,
            src = metadata?.source?.toString(),
            default = format.selectionFlags and C.SELECTION_FLAG_DEFAULT != 0,
            adapter = this
        )

        // Cues removed from the track by any caller must also leave unfinishedCues, otherwise a
        // later batch would still try to close them.
        track.addEventListener(TextTrackEventTypes.REMOVECUE, object : EventListener<RemoveCueEvent> {
            override fun handleEvent(event: RemoveCueEvent) {
                onRemoveCue(event)
            }
        })

        // A group already selected starts SHOWING and announces it with change(); otherwise the
        // mode starts DISABLED and no event fires.
        _mode = TextTrackMode.DISABLED
        if (trackGroup.isSelected) {
            _mode = TextTrackMode.SHOWING
        } else if (_mode == TextTrackMode.SHOWING) {
            _mode = TextTrackMode.DISABLED
        }
        if (_mode != TextTrackMode.DISABLED) {
            track.change()
        }
    }

    override fun getMode(): TextTrackMode {
        return _mode
    }

    /**
     * Setting the same mode again is a no-op with no change event. Any mode other than DISABLED,
     * including HIDDEN, enables and overrides the matching selection on the player. DISABLED
     * clears that selection only if this group is the one currently selected.
     */
    override fun setMode(mode: TextTrackMode) {
        if (_mode == mode) {
            return
        }

        _mode = mode

        // Set selection override for Exo player; track type 10001 is chapters, 10002 is thumbnails
        if (mode != TextTrackMode.DISABLED) {
            when (trackType) {
                10001 -> {
                    player.chapterEnabled = true
                    player.chapterSelectionOverride =
                        TrackSelectionOverride(mediaTrackGroup, 0)
                }

                10002 -> {
                    player.thumbnailEnabled = true
                    player.thumbnailSelectionOverride =
                        TrackSelectionOverride(mediaTrackGroup, 0)
                }

                else -> {
                    // The pending-mutation counter is raised around both assignments and lowered
                    // through AbrPlayerHelper in finally, so it is restored even if an assignment
                    // throws.
                    player.pendingTrackSelectionMutations++
                    try {
                        player.textEnabled = true
                        player.textSelectionOverride =
                            TrackSelectionOverride(mediaTrackGroup, 0)
                    } finally {
                        AbrPlayerHelper.adjustPendingMutations(player, -1, player)
                    }
                }
            }
        } else {
            val current = when (trackType) {
                10001 -> player.chapterSelectionOverride
                10002 -> player.thumbnailSelectionOverride
                else -> player.textSelectionOverride
            }
            // With an override present, this group counts as selected only if the override points
            // at it; with none, the group's own selection flag decides. Disabling this track
            // therefore leaves another track's selection in place.
            val isSelected = current?.let {
                current.mediaTrackGroup == mediaTrackGroup
            } ?: trackGroup.isSelected
            if (isSelected) {
                player.pendingTrackSelectionMutations++
                try {
                    when (trackType) {
                        10001 -> {
                            player.chapterEnabled = false
                            player.chapterSelectionOverride = null
                        }
                        10002 -> {
                            player.thumbnailEnabled = false
                            player.thumbnailSelectionOverride = null
                        }
                        else -> {
                            player.textEnabled = false
                            player.textSelectionOverride = null
                        }
                    }
                } finally {
                    AbrPlayerHelper.adjustPendingMutations(player, -1, player)
                }
            }
        }
        // Fires whenever _mode changed, even when the player was left untouched.
        track.change()
    }

    /**
     * Converts one decoded batch starting at presentationTime into cues measured in seconds. An
     * unset duration yields an open-ended cue ending at positive infinity; a start of 12 s with
     * durationUs 2,000,000 gives 12.0 to 14.0.
     */
    fun onCues(
        cuesWithTiming: CuesWithTiming,
        presentationTime: Duration,
    ) {

        val endTime = if (cuesWithTiming.durationUs != C.TIME_UNSET) {
            presentationTime + cuesWithTiming.durationUs.toDuration(DurationUnit.MICROSECONDS)
        } else {
            Duration.INFINITE
        }

        val startTimeSeconds = presentationTime.toDouble(DurationUnit.SECONDS)
        val endTimeSeconds = endTime.toDouble(DurationUnit.SECONDS)

        // Open cues from earlier batches end exactly at this batch's start before matching, so
        // startTimeSeconds <= endTime still holds and a repeated cue can merge with them below.
        closeUnfinishedCues(startTimeSeconds)

        for (cue in cuesWithTiming.cues) {

            val theoCue = cue.toTheo()

            // Cues with neither text nor bitmap are dropped.
            if (theoCue.text?.isNotEmpty() != true && theoCue.bitmap == null) {
                continue
            }

            var existingCue: TextTrackCueImpl? = null
            // Looks for an equal cue that overlaps this batch's interval, stopping at the first
            // cue that starts after this batch ends, which treats track.cues as ordered by start
            // time.
            for (sampleCue in track.cues.asList()) {
                if (sampleCue !is MediaTextTrackCue) {
                    continue
                }
                if (sampleCue.startTime > endTimeSeconds) {
                    break
                }
                if (startTimeSeconds <= sampleCue.endTime && sampleCue.cue == theoCue) {
                    existingCue = sampleCue
                    break
                }
            }

            // A match is widened to cover both intervals instead of adding a duplicate, so 10 to
            // 12 and 12 to 14 become 10 to 14; with no match, a new MediaTextTrackCue is added.
            val addedCue = existingCue?.apply {
                update(
                    start = startTime.coerceAtMost(startTimeSeconds),
                    end = this.endTime.coerceAtLeast(endTimeSeconds),
                )
            } ?: run {
                val newCue = MediaTextTrackCue(
                    id = "",
                    uid = TrackIds.nextCueUid(),
                    startTime = startTimeSeconds,
                    endTime = endTimeSeconds,
                    cue = theoCue,
                )
                track.addCue(newCue)
                newCue
            }

            // Any cue still ending at infinity, whether new or merged, is kept so that the next
            // batch can close it.
            if (addedCue.endTime == Double.POSITIVE_INFINITY) {
                unfinishedCues += addedCue
            }
        }

        // The ready state is raised to LOADED on the first batch and is never lowered here.
        if (track.getReadyState() < TextTrackReadyState.LOADED) {
            track.setReadyState(TextTrackReadyState.LOADED)
        }
    }

    /**
     * Ends every open cue that starts at or before time, setting its end to time; cues that start
     * later stay open and remain in the set. A re-entrant call fails the check.
     */
    fun closeUnfinishedCues(time: Double) {
        check(!isUpdatingUnfinishedCues)
        isUpdatingUnfinishedCues = true
        unfinishedCues.removeAll { unfinishedCue -> unfinishedCue.tryCloseCue(time) }
        // Removals queued by onRemoveCue during the pass take effect only now.
        unfinishedCues.removeAll(unfinishedCuesToRemove)
        unfinishedCuesToRemove.clear()
        isUpdatingUnfinishedCues = false
    }

    private fun onRemoveCue(event: RemoveCueEvent) {
        val cue = event.cue as TextTrackCueImpl
        if (isUpdatingUnfinishedCues) {
            unfinishedCuesToRemove += cue
        } else {
            unfinishedCues -= cue
        }
    }

    /**
     * Returns true when the cue should leave unfinishedCues: finite cues always, and open cues
     * once currentPosition reaches their start, at which point endTime is set to that position. An
     * open cue starting at 5.0 closed at 8.0 gets endTime 8.0, but closed at 4.0 it stays open.
     */
    private fun TextTrackCueImpl.tryCloseCue(currentPosition: Double): Boolean {
        return if (endTime == Double.POSITIVE_INFINITY) {
            if (currentPosition >= startTime) {
                endTime = currentPosition
                true
            } else {
                false
            }
        } else {
            true
        }
    }

}
