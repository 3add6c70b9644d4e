/*
 * Unit tests, under Robolectric, for internal helpers of the player library. They cover the chunk
 * detector that spots the start of an mdat box in streamed bytes, a flow that skips a known change
 * time, discovery URL checks, JSON decoding of caption and protection data, cue conversion, format
 * ranking and the track selector that honours overrides. Each test builds its input by hand, so no
 * media file or network is needed.
 */
package com.valsafen.android.internal

import android.content.Context
import android.graphics.Bitmap
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Timeline
import androidx.media3.common.TrackGroup
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.common.text.Cue
import androidx.media3.exoplayer.RendererCapabilities
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.valsafen.android.internal.hesp.Caption
import com.valsafen.android.internal.hesp.SwitchingSetProtection
import com.valsafen.android.internal.player.track.texttrack.NextChangeTimeFlow
import com.valsafen.android.internal.theolive.utils.DiscoveryUrls
import com.valsafen.android.internal.track.toTheo
import com.valsafen.android.internal.trackselection.OverrideTrackSelector
import com.valsafen.android.internal.trackselection.OverrideTrackSelector.FormatRank
import com.valsafen.android.internal.upstream.ChunkDetector
import java.net.URL
import java.nio.ByteBuffer
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SdkFilesTest {

    /**
     * This builds an ISO BMFF box header: a 4-byte big-endian size that counts the 8 header bytes,
     * then the 4-byte type, with the body left as zeros. For example, box("mdat", 4) gives 12
     * bytes: a size of 12, then mdat, then four zero bytes. The type must be four ASCII
     * characters.
     */
    private fun box(type: String, bodySize: Int): ByteArray =
        ByteBuffer.allocate(8 + bodySize).putInt(8 + bodySize).put(type.toByteArray()).array()

    @Test
    fun chunkDetectorReportsMdatAlsoSplitAndAfterAnotherBox() {
        // The whole header arrives in one call.
        assertTrue(ChunkDetector().processData(box("mdat", 4)).didStartNewMdat)

        val split = ChunkDetector()
        val mdat = box("mdat", 0)
        // The first 5 bytes hold the size and one letter of the type, so the detector must keep
        // the partial header across calls and report only when the next 3 bytes complete it.
        assertFalse(split.processData(mdat.copyOfRange(0, 5)).didStartNewMdat)
        assertTrue(split.processData(mdat.copyOfRange(5, 8)).didStartNewMdat)

        // A moof body that holds the bytes "mdat" is skipped, across two chunks, and not reported.
        val skipping = ChunkDetector()
        // The moof box is 20 bytes long, and the fake type written at offset 12 lies inside its
        // body. Splitting at 10 puts the header in the first chunk and the fake type in the
        // second, so the detector must skip by the declared size across calls.
        val moof = box("moof", 12)
        "mdat".toByteArray().copyInto(moof, 12)
        assertFalse(skipping.processData(moof.copyOfRange(0, 10)).didStartNewMdat)
        assertFalse(skipping.processData(moof.copyOfRange(10, 20)).didStartNewMdat)
        // The box that follows the skipped body is still found.
        assertTrue(skipping.processData(box("mdat", 2)).didStartNewMdat)
    }

    @Test
    fun nextChangeTimeFlowDropsOnlyTheKnownTime() = runBlocking {
        // Both entries equal to nextChangeTime are dropped, and the rest keep their order.
        val times = NextChangeTimeFlow(flowOf(1.seconds, 2.seconds, 3.seconds, 2.seconds), nextChangeTime = 2.seconds).toList()
        assertEquals(listOf(1.seconds, 3.seconds), times)
    }

    @Test
    fun discoveryUrlVersions() {
        assertTrue(DiscoveryUrls.isV2DiscoveryUrl(URL(DiscoveryUrls.THEOLIVE_API_V2_URL + "abc")))
        // A mock URL ending in .json also counts as v2, while the older API prefix does not.
        assertTrue(DiscoveryUrls.isV2DiscoveryUrl(URL(DiscoveryUrls.THEOLIVE_API_MOCK_URL + "abc.json")))
        assertFalse(DiscoveryUrls.isV2DiscoveryUrl(URL(DiscoveryUrls.THEOLIVE_API_URL + "abc")))
    }

    @Test
    fun captionAndProtectionDecodeFromJson() {
        assertEquals(Caption(1, "en", null), Json.decodeFromString<Caption>("""{"channel":1,"language":"en","label":null}"""))
        val protection = Json.decodeFromString<SwitchingSetProtection>("""{"systems":[{"schemeId":"urn:x"}]}""")
        // type is missing from the JSON, so it takes the class's default, cbcs.
        assertEquals("cbcs", protection.type)
        assertEquals("urn:x", protection.systems.single().schemeId)
    }

    @Test
    fun cueCompatClearsABitmapCuesHeightOnly() {
        val bitmapCue = Cue.Builder().setBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)).setBitmapHeight(0.5f).build()
        // toTheo resets a bitmap cue's bitmapHeight to DIMEN_UNSET. A text cue comes back as the
        // same instance.
        assertEquals(Cue.DIMEN_UNSET, bitmapCue.toTheo().bitmapHeight)
        val textCue = Cue.Builder().setText("hi").setBitmapHeight(0.5f).build()
        assertSame(textCue, textCue.toTheo())
    }

    @Test
    fun formatRankPutsSupportedThenDefaultFirst() {
        val default = Format.Builder().setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build()
        val plain = Format.Builder().build()
        // Support outranks the default flag: a plain handled format beats a default but
        // unsupported one. Among handled formats, the default one wins.
        assertTrue(FormatRank(plain, C.FORMAT_HANDLED) > FormatRank(default, C.FORMAT_UNSUPPORTED_TYPE))
        assertTrue(FormatRank(default, C.FORMAT_HANDLED) > FormatRank(plain, C.FORMAT_HANDLED))
    }

    @Test
    fun overrideTrackSelectorPicksDefaultThenOverrideAndDisablesOnEmptyOverride() {
        val group = TrackGroup(
            Format.Builder().setId("0").build(),
            Format.Builder().setId("1").setSelectionFlags(C.SELECTION_FLAG_DEFAULT).build(),
            Format.Builder().setId("2").build(),
        )
        // This renderer handles every format but cannot adapt across MIME types, so the selector
        // must pick a single track from the group.
        val renderer = object : RendererCapabilities {
            override fun getName() = "custom"
            override fun getTrackType() = 10001
            override fun supportsFormat(format: Format) = RendererCapabilities.create(C.FORMAT_HANDLED)
            override fun supportsMixedMimeTypeAdaptation() = RendererCapabilities.ADAPTIVE_NOT_SUPPORTED
        }
        val context = ApplicationProvider.getApplicationContext<Context>()
        val selector = OverrideTrackSelector(context, AdaptiveTrackSelection.Factory())
        // init must run before selectTracks. It gives the selector an invalidation listener and a
        // bandwidth meter.
        selector.init({}, DefaultBandwidthMeter.Builder(context).build())
        // selections[0] is the one renderer's choice, and it is null when that renderer is
        // disabled.
        fun selected() = selector.selectTracks(arrayOf(renderer), TrackGroupArray(group), MediaPeriodId(Any()), Timeline.EMPTY).selections[0]

        // With no override, the format flagged as default, at index 1, is chosen.
        assertEquals(1, selected()!!.getIndexInTrackGroup(0))
        selector.setParameters(selector.buildUponParameters().addOverride(TrackSelectionOverride(group, listOf(2))))
        assertEquals(2, selected()!!.getIndexInTrackGroup(0))
        selector.setParameters(selector.buildUponParameters().addOverride(TrackSelectionOverride(group, emptyList())))
        // An override with an empty track list disables the renderer, so no selection is made.
        assertNull(selected())
    }
}
