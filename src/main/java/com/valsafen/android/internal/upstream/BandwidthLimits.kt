package com.valsafen.android.internal.upstream

/**
 * Limits for bandwidth sampling, with sizes in bytes and counts in samples.
 */
internal object BandwidthLimits {

    // Minimum chunk size in bytes for a bandwidth sample
    const val MIN_CHUNK_SIZE_BYTES = 1_000

    // Minimum number of samples
    const val MINIMUM_SAMPLES = 3

    //Maximum number of measurements to be saved
    const val SAMPLE_BUFFER_SIZE = 30
}
