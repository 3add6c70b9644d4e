/*
 * Builds a text cue that carries one EMSG timecode as JSON with hours, minutes, seconds and frames
 * fields.
 */
package com.valsafen.android.internal.track

import com.valsafen.android.internal.player.track.TrackIds
import com.valsafen.android.internal.player.track.texttrack.cue.CueBase
import com.valsafen.android.internal.text.EmsgBox

import org.json.JSONObject

import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * The start time is converted to seconds and passed for both time arguments of CueBase. Each cue
 * gets a fresh uid from TrackIds.
 */
class TimeCodeCue(
  startTime: Duration,
  timeCode: EmsgBox
) : CueBase(
  "",
  TrackIds.nextCueUid(),
  startTime.toDouble(DurationUnit.SECONDS),
  startTime.toDouble(DurationUnit.SECONDS),
  JSONObject(
    mapOf(
      "hours" to timeCode.hours,
      "minutes" to timeCode.minutes,
      "seconds" to timeCode.seconds,
      "frames" to timeCode.frames
    )
  )
)
