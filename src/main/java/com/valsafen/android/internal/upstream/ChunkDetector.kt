package com.valsafen.android.internal.upstream

import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.Util
import androidx.media3.container.Mp4Box
import kotlin.math.min

/**
 * *Internal* class responsible for detecting `mdat` boxes.
 * This class is stateful and processing data via [processData] must be done in order to correctly detect boxes.
 */
internal class ChunkDetector() {

    /**
     * Tail of the last chunk that was too short for a box header. It is prepended on the next
     * call.
     */
    private var previousBytes: ByteArray = Util.EMPTY_BYTE_ARRAY

    /**
     * Bytes of the current box body still to skip. This count may span many chunks.
     */
    private var activeBoxBytesRemaining = 0

    /**
     * Reports whether an mdat header began in this data, including a header split across calls.
     */
    fun processData(chunk: ByteArray): ChunkResult {

        var result = false
        val bytesOrEmpty = previousBytes

        val wrappedChunk =
            if (bytesOrEmpty.isEmpty()) ParsableByteArray(chunk) else ParsableByteArray(
                bytesOrEmpty + chunk
            )

        // Cleared before parsing and set again only if a partial header is left over.
        previousBytes = Util.EMPTY_BYTE_ARRAY

        while (wrappedChunk.bytesLeft() > 0) {
            // Check if there's data from a previous box
            if (activeBoxBytesRemaining > 0) {
                // Compute the amount of bytes to skip
                val bytesToSkip = min(activeBoxBytesRemaining, wrappedChunk.bytesLeft())
                activeBoxBytesRemaining -= bytesToSkip
                wrappedChunk.skipBytes(bytesToSkip)
            }
            // A box header is 8 bytes: 4 bytes size and 4 bytes type
            if (wrappedChunk.bytesLeft() >= Mp4Box.HEADER_SIZE) {
                // The size counts its own 8-byte header, so it is subtracted below.
                val boxSize = wrappedChunk.readInt()
                val boxType = wrappedChunk.readInt()

                // Found a new chunk ('mdat' box)
                if (boxType == Mp4Box.TYPE_mdat) {
                    result = true
                }
                // Example: a 1,008-byte box leaves 1,000 body bytes to skip. A size below 8 skips
                // nothing, so the next bytes are read as a header.
                activeBoxBytesRemaining = boxSize - Mp4Box.HEADER_SIZE
            } else if (wrappedChunk.bytesLeft() > 0) {
                // Keep the remaining bytes (an incomplete box header) for the next chunk
                val remainingBytes = wrappedChunk.data.sliceArray(
                    indices = IntRange(
                        wrappedChunk.position,
                        wrappedChunk.limit() - 1
                    )
                )

                wrappedChunk.skipBytes(remainingBytes.size)

                previousBytes = remainingBytes
            } else {
                previousBytes = Util.EMPTY_BYTE_ARRAY
            }
        }

        return ChunkResult(
            didStartNewMdat = result
        )
    }
}
