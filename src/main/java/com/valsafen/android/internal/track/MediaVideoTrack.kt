/*
 * Wraps one Media3 track group as a video track. The init block builds a MediaTrackImpl with one
 * VideoQualityImpl per format that is not for trick play. applySelection pushes the enabled state
 * to the player as a video selection override. refreshQualities later rewrites those same quality
 * objects in place from the group's current formats. Both init and refreshQualities filter the
 * formats the same way, so list positions line up between them.
 */
package com.valsafen.android.internal.track

import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.Tracks

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality
import com.valsafen.android.internal.abr.AbrPlayerHelper
import com.valsafen.android.internal.player.media3.Media3Formats
import com.valsafen.android.internal.player.media3.Media3Player
import com.valsafen.android.internal.player.track.TrackIds
import com.valsafen.android.internal.player.track.mediatrack.MediaTrackImpl
import com.valsafen.android.internal.player.track.mediatrack.quality.VideoQualityImpl

class MediaVideoTrack(player: Media3Player, trackGroup: Tracks.Group) :
  QualityTrack<VideoQuality>(player, trackGroup) {

  override val track: MediaTrackImpl

  init {
    val formats = Media3Formats.getFormats(mediaTrackGroup)
      // Formats that are only meant for trick play (C.ROLE_FLAG_TRICK_PLAY) are left out.
      .filterNot { it.roleFlags and C.ROLE_FLAG_TRICK_PLAY != 0 }
    // The first remaining format supplies the track's id, label, language and role. If every
    // format is trick play, first() throws NoSuchElementException.
    val buildFormat = formats.first()
    val buildInfo = formats
      .map {
        VideoQualityImpl(
          it.id ?: "",
          nextQualityId(),
          it.label,
          it.bitrate,
          it.codecs,
          it.width,
          it.height,
          it.frameRate,
          0.0
        )
      }
    // The role is "main" only when the first format carries ROLE_FLAG_MAIN; any other flags, or
    // none, give "alternative".
    val labelParts = buildFormat.roleFlags and C.ROLE_FLAG_MAIN
    val role = if (labelParts != 0) "main" else "alternative"
    val label = buildFormat.label
    val language = buildFormat.language
    track = MediaTrackImpl(
      buildFormat.id,
      TrackIds.nextTrackUid(),
      label,
      language,
      role,
      buildInfo,
      null,
      null,
      this
    )

  }

  override fun applySelection() {
    if (isEnabled) {
      with(player) {
        try {
          // The counter goes up before the player is touched, and the finally block calls
          // onMutationFinished even if setVideoEnabled or the override assignment throws.
          pendingTrackSelectionMutations++
          setVideoEnabled(true)
          videoSelectionOverride =
            TrackSelectionOverride(mediaTrackGroup, trackIndices)
        } finally {
          AbrPlayerHelper.onMutationFinished(this, -1, this)
        }
      }
    } else if (player.videoSelectionOverride.hasOverride()) {
      with(player) {
        try {
          pendingTrackSelectionMutations++
          setVideoEnabled(false)
          videoSelectionOverride = null
        } finally {
          AbrPlayerHelper.onMutationFinished(this, -1, this)
        }
      }
    }
  }

  override fun refreshQualities() {
    super.refreshQualities()

    // Update the exposed qualities from the current formats.
    val formats = Media3Formats.getFormats(mediaTrackGroup)
      .filterNot { it.roleFlags and C.ROLE_FLAG_TRICK_PLAY != 0 }
    // Each existing quality is matched to the format at the same index. This relies on the
    // filtered list having at least as many entries as it had in init, and a null format id keeps
    // the old id.
    track.qualities.forEachIndexed { index, quality ->
      val format = formats[index]
      (quality as VideoQualityImpl).update(
        format.id ?: quality.id,
        format.label,
        format.bitrate,
        format.codecs,
        format.width,
        format.height,
        format.frameRate
      )
    }
  }
}
