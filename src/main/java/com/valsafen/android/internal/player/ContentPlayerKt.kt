/*
 * Throws NotImplementedError for calls that the layer above content players must handle.
 */
package com.valsafen.android.internal.player

internal fun throwShouldBeHandledAboveContentPlayer(): Nothing {
    throw NotImplementedError("Should be handled above the ContentPlayer")
}
