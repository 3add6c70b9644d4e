/*
 * Extends Media3's DefaultTrackSelector so that, after the default selection runs, renderers of
 * types 10001 and 10002 get their selection replaced. For those renderers, an override from the
 * parameters wins when it names tracks in one of the renderer's groups. With no override, and
 * audio offload not required, the selector falls back to the best supported default-flagged track,
 * ranked by FormatRank. Renderers of other types keep the superclass's definitions.
 */
package com.valsafen.android.internal.trackselection

import android.content.Context

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.TrackSelectionParameters.AudioOffloadPreferences
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import androidx.media3.exoplayer.trackselection.MappingTrackSelector

/**
 * A subclass of `DefaultTrackSelector` including the AUTO choice (no selection override) for a track.
 */
class OverrideTrackSelector(context: Context, trackSelectionFactory: ExoTrackSelection.Factory) :
  DefaultTrackSelector(context, trackSelectionFactory) {

  /**
   * Ranks a candidate format. The natural order compares renderer support first, then the default
   * flag, with false below true, so greater means preferred.
   */
  class FormatRank(
    format: Format,
    trackFormatSupport: Int
  ) : Comparable<FormatRank> {

    @JvmField
    val isDefault =
      format.selectionFlags and C.SELECTION_FLAG_DEFAULT != 0

    /**
     * Uses the strict check that does not allow exceeding capabilities. Tracks admitted in
     * selectAllTracks only through exceedRendererCapabilitiesIfNecessary therefore rank lower.
     */
    @JvmField
    val isWithinRendererCapabilities =
      RendererCapabilities.isFormatSupported(trackFormatSupport, false)

    override fun compareTo(other: FormatRank): Int {
      return compareValuesBy(
        this,
        other,
        { it.isWithinRendererCapabilities },
        { it.isDefault },
      )
    }

  }

  @Throws(ExoPlaybackException::class)
  public override fun selectAllTracks(
    mappedTrackInfo: MappingTrackSelector.MappedTrackInfo,
    rendererFormatSupports: Array<Array<IntArray>>,
    rendererMixedMimeTypeAdaptationSupports: IntArray,
    params: DefaultTrackSelector.Parameters
  ): Array<ExoTrackSelection.Definition?> {
    // Starts from the superclass's definitions, one per renderer index; only entries for the two
    // custom types are overwritten below.
    val definitions = super.selectAllTracks(
      mappedTrackInfo,
      rendererFormatSupports,
      rendererMixedMimeTypeAdaptationSupports,
      params
    )
    for (i in 0 until mappedTrackInfo.rendererCount) {
      when (mappedTrackInfo.getRendererType(i)) {
        // Custom renderer track types.
        10001, 10002 -> {
          val groups = mappedTrackInfo.getTrackGroups(i)
          // Take the first override, unless a later one has tracks where the current one has none.
          var override: TrackSelectionOverride? = null
          // Example: groups A and B with overrides of [] and [1]. A is taken first, then B
          // replaces it because A's list is empty. A third override C of [0] would not replace B.
          for (groupIndex in 0 until groups.length) {
            val candidate = params.overrides[groups[groupIndex]]
            if (candidate != null &&
              (override == null || override.trackIndices.isEmpty() && candidate.trackIndices.isNotEmpty())
            ) {
              override = candidate
            }
          }
          definitions[i] = if (override != null) {
            // An empty override, or one whose group is not among this renderer's groups, leaves
            // the renderer with no selection.
            if (override.trackIndices.isEmpty() || groups.indexOf(override.mediaTrackGroup) == -1) {
              null
            } else {
              ExoTrackSelection.Definition(
                override.mediaTrackGroup,
                *override.trackIndices.toIntArray()
              )
            }
          } else if (params.audioOffloadPreferences.audioOffloadMode == AudioOffloadPreferences.AUDIO_OFFLOAD_MODE_REQUIRED) {
            // When audio offload is required and no override exists, these renderers select
            // nothing.
            null
          } else {
            val rendererFormatSupport: Array<IntArray> = rendererFormatSupports[i]
            var selectedTrackGroup: TrackGroup? = null
            var selectedTrackIndex = 0
            var selectedTrackScore: FormatRank? = null
            // Scans every supported track of every group, and only default-flagged tracks are
            // candidates. Since all candidates share isDefault, the comparison prefers tracks
            // within renderer capabilities, and the strict > keeps the first one on ties.
            for (groupIndex in 0 until groups.length ) {
              val mediaTrackGroup = groups[groupIndex]
              val trackFormatSupport = rendererFormatSupport[groupIndex]
              for (trackIndex in 0 until mediaTrackGroup.length) {
                if (RendererCapabilities.isFormatSupported(trackFormatSupport[trackIndex], params.exceedRendererCapabilitiesIfNecessary)) {
                  val trackScore = FormatRank(mediaTrackGroup.getFormat(trackIndex), trackFormatSupport[trackIndex])
                  // Example: group 0 track 0 is default but allowed only by
                  // exceedRendererCapabilitiesIfNecessary, while group 1 track 2 is default and
                  // fully supported. The second ranks higher and is chosen.
                  if (trackScore.isDefault && (selectedTrackScore == null || trackScore > selectedTrackScore)) {
                    selectedTrackGroup = mediaTrackGroup
                    selectedTrackIndex = trackIndex
                    selectedTrackScore = trackScore
                  }
                }
              }
            }
            // If no supported default-flagged track exists, the renderer gets no selection.
            if (selectedTrackGroup != null) {
              ExoTrackSelection.Definition(selectedTrackGroup, selectedTrackIndex)
            } else {
              null
            }
          }
        }
      }
    }
    return definitions
  }
}
