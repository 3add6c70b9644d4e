package com.valsafen.android.internal.player.track.texttrack

import com.valsafen.android.api.player.track.texttrack.TextTrackKind

/**
 * Whether the given text track kind is subtitles or captions.
 */
internal fun isVisibleTextTrackKind(textTrackKind: String?): Boolean =
    textTrackKind == TextTrackKind.SUBTITLES.type ||
            textTrackKind == TextTrackKind.CAPTIONS.type
