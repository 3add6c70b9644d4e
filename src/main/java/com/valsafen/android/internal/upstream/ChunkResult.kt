package com.valsafen.android.internal.upstream

/**
 * Outcome of one ChunkDetector.processData call over a chunk of bytes.
 */
internal data class ChunkResult(
    /**
     * Indicates if during data processing, a new `mdat` box was detected.
     */
    val didStartNewMdat: Boolean
)
