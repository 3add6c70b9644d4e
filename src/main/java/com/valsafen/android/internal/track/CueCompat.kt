/*
 * Returns bitmap cues with their bitmap height unset and passes text cues through unchanged.
 */
package com.valsafen.android.internal.track

import androidx.media3.common.text.Cue

internal fun Cue.toTheo(): Cue {
    return if (bitmap != null) {
        buildUpon()
            .setBitmapHeight(Cue.DIMEN_UNSET)
            .build()
    } else {
        this
    }
}
