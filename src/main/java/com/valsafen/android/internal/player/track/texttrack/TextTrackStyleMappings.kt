/*
 * Percent bounds that the text track font size setter clamps values to.
 */
package com.valsafen.android.internal.player.track.texttrack

internal const val MINIMAL_SIZE_FRACTION_OF_HEIGHT = 50
internal const val MAXIMAL_SIZE_FRACTION_OF_HEIGHT = 300
