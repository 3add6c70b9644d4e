/*
 * Decodes event message samples whose scheme is "urn:theo:hesp:2020" and acts on two values. An
 * "initdata" payload is parsed as UTF-8 JSON into EmsgInitData, which callers read back through
 * getEmsgInitData. A "timestamps:v2" payload carries three big-endian millisecond fields, which go
 * to the timestamps handler. Any bytes after those fields are decoded as an embedded emsg box,
 * re-encoded and written as one sample into the sample queue. Any exception during decoding drops
 * the message, and the other TrackOutput calls do nothing.
 */
package com.valsafen.android.internal.hesp

import androidx.media3.common.DataReader
import androidx.media3.common.Format
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.exoplayer.source.SampleQueue
import androidx.media3.extractor.TrackOutput
import androidx.media3.extractor.metadata.emsg.EventMessage
import androidx.media3.extractor.metadata.emsg.EventMessageDecoder
import com.valsafen.android.internal.text.EmsgBox
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.text.Charsets
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.json.Json

internal class EmsgTrackOutput(private val timestampsHandler: TimestampsHandler,
                               private val sampleQueue: SampleQueue) : TrackOutput {
    private var emsgInitData: EmsgInitData? = null
    private val eventMessageDecoder = EventMessageDecoder()

    override fun format(format: Format) {
    }

    override fun sampleData(input: DataReader, length: Int, allowEndOfInput: Boolean, sampleDataPart: Int): Int {
        // Returns 0 without reading, so data offered through a DataReader is never consumed.
        return 0
    }

    override fun sampleData(data: ParsableByteArray, length: Int, sampleDataPart: Int) {
        try {
            val eventMessage: EventMessage = eventMessageDecoder.decode(data)
            if (eventMessage.schemeIdUri == "urn:theo:hesp:2020") {
                if (eventMessage.value == "initdata") {
                    emsgInitData = Json.decodeFromString(
                        EmsgInitData.serializer(),
                        String(eventMessage.messageData, Charsets.UTF_8)
                    )
                } else if (eventMessage.value == "timestamps:v2") {
                    val buffer = ByteBuffer.wrap(eventMessage.messageData).order(ByteOrder.BIG_ENDIAN)
                    // The header is 20 bytes: two 8-byte longs followed by one 4-byte int, read in
                    // that order.
                    require(buffer.remaining() >= 20)
                    val timestamp = buffer.long.toDuration(DurationUnit.MILLISECONDS)
                    val expires = buffer.long.toDuration(DurationUnit.MILLISECONDS)
                    val duration = buffer.int.toDuration(DurationUnit.MILLISECONDS)

                    val eventData = buffer.remaining()
                    // With fewer than 8 bytes after the header, only the timestamps are forwarded.
                    if (eventData >= 8) {
                        val eMsgBoxBytes = EmsgBox.decodeEmsg(buffer).encode()
                        val parsableByteArray = ParsableByteArray(eMsgBoxBytes)

                        // A fresh array starts at position 0, so this is the full encoded size.
                        val expectedLength = parsableByteArray.bytesLeft()
                        parsableByteArray.position = 0
                        sampleQueue.sampleData(parsableByteArray, expectedLength)
                        // The sample time is the timestamp in microseconds, so 1500 ms becomes
                        // 1500000; flag 1 marks a key frame, and offset 0 covers the bytes just
                        // written.
                        sampleQueue.sampleMetadata(timestamp.toLong(DurationUnit.MICROSECONDS), 1, expectedLength, 0, null)
                    }
                    // Runs whether or not an embedded box was present.
                    timestampsHandler.handleTimestamps(timestamp, expires, duration)
                }
            }
        } catch (e: Exception) {
            // Malformed event messages are ignored
        }
    }

    override fun sampleMetadata(timeUs: Long, flags: Int, size: Int, offset: Int, cryptoData: TrackOutput.CryptoData?) {
    }

    fun getEmsgInitData(): EmsgInitData? {
        return emsgInitData
    }
}
