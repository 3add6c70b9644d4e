/*
 * Robolectric tests for PlayerRoute in a bare activity, with one BackgroundValsaFenController per
 * test that the tests read to see the source, the play state and the current time. showPlayer
 * builds a PlayerViewModel with the program id in its SavedStateHandle, a new ContentItemStore and
 * the test API, and passes the item in directly. By default it waits until a source URL is set.
 * press sends one key to the root and waits for idle, so the D-pad tests act as a remote would.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.activity.ComponentActivity
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.SavedStateHandle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvonex.ballylivetv.TestApi
import com.ralvonex.ballylivetv.feature.data.network.dto.PlatformPlaybackDto
import com.ralvonex.ballylivetv.feature.data.network.dto.PlaybackDto
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import com.ralvonex.ballylivetv.waitForMain
import com.valsafen.android.ui.ValsaFenView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp")
class PlayerRouteTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    private val controller = BackgroundValsaFenController()
    /**
     * This counts calls to onBack, so the Back test can check it ran exactly once.
     */
    private var backs = 0

    /**
     * linkedMapOf keeps insertion order, so the platform choice sees the three entries in a fixed
     * order. The last entry's URL is only spaces.
     */
    private val item = ContentItem(
        id = "p9", title = "Stored Game", imageUrl = null,
        playbackInfo = PlaybackDto(platforms = linkedMapOf(
            "web" to PlatformPlaybackDto(defaultAbr = "http://streams.test/web.m3u8"),
            "connected_tv" to PlatformPlaybackDto(defaultAbr = "http://streams.test/ctv.m3u8"),
            "amazon_firetv" to PlatformPlaybackDto(defaultAbr = "  "),
        )),
    )

    private fun showPlayer(programId: String, contentItem: ContentItem?, waitForPlayback: Boolean = true) {
        val viewModel = PlayerViewModel(SavedStateHandle(mapOf("programId" to programId)), ContentItemStore(), TestApi.api())
        compose.setContent {
            PlayerRoute("test-licence", "Player", contentItem, onBack = { backs++ }, bgController = controller, viewModel = viewModel)
        }
        // Tests where nothing will ever play pass false, because otherwise this wait would never
        // end.
        if (waitForPlayback) compose.waitForMain { playingUrl() != null }
    }

    private fun playingUrl(): String? =
        (controller.getOrCreateView(compose.activity, "") as ValsaFenView).player.source?.sources?.first()?.src

    private fun press(key: Key) {
        compose.onRoot().performKeyInput { pressKey(key) }
        compose.waitForIdle()
    }

    @Test
    fun theItemsBestUrlPlays() {
        showPlayer("p9", item)
        // amazon_firetv is blank: connected_tv comes next.
        assertEquals("http://streams.test/ctv.m3u8", playingUrl())
        assertTrue(controller.isPlayingNow())
    }

    @Test
    fun anItemWithoutPlaybackOpensAndPlaysNothing() {
        // copy keeps the id and title but removes every playback URL.
        showPlayer("p9", item.copy(playbackInfo = null), waitForPlayback = false)
        compose.waitForIdle()
        assertNull(playingUrl())
        // With no playback the player still opens, and no missing-item error is shown.
        compose.onNodeWithText("Missing content item.").assertDoesNotExist()
    }

    @Test
    fun dpadShowsControlsTogglesPlayAndSeeks() {
        showPlayer("p9", item)
        // The title is hidden until the first key shows the controls.
        compose.onNodeWithText("Stored Game").assertDoesNotExist()
        press(Key.DirectionCenter)
        compose.onNodeWithText("Stored Game").assertExists()
        // The first centre press shows the controls and also pauses. The second press resumes.
        assertFalse(controller.isPlayingNow())
        press(Key.DirectionCenter)
        assertTrue(controller.isPlayingNow())
        press(Key.DirectionRight)
        press(Key.DirectionRight)
        // Each Right seeks 10 s forward from 0, so two give exactly 20.0, and the delta of 0.0
        // demands an exact value.
        assertEquals(20.0, controller.currentTimeSec, 0.0)
        press(Key.DirectionLeft)
        assertEquals(10.0, controller.currentTimeSec, 0.0)
        // Up moves to the top icons, where Right moves between icons and seeks no more; Down returns.
        press(Key.DirectionUp)
        press(Key.DirectionRight)
        assertEquals(10.0, controller.currentTimeSec, 0.0)
        press(Key.DirectionDown)
        press(Key.DirectionLeft)
        // Back on the seek bar, Left seeks 10 s back, from 10 to 0.
        assertEquals(0.0, controller.currentTimeSec, 0.0)
    }

    @Test
    fun theTrayListsChannelsWithPlaybackAndChoosingOnePlaysIt() {
        showPlayer("p9", item)
        press(Key.DirectionCenter)
        // The channel tray fills after the controls appear, so the test polls. runCatching turns
        // each failed assertion into false until the node exists.
        compose.waitForMain { runCatching { compose.onNodeWithContentDescription("Sports Central").assertExists() }.isSuccess }
        compose.onNodeWithText("CHANNELS").assertExists()
        compose.onNodeWithContentDescription("Classic Games").assertExists()
        // A channel without playback is left out of the tray.
        compose.onNodeWithContentDescription("Radio Only").assertDoesNotExist()
        compose.onNodeWithContentDescription("Sports Central").performClick()
        compose.waitForIdle()
        // Choosing a channel switches the same controller to that channel's stream.
        assertEquals("http://localhost:8080/streams/central/index.m3u8", playingUrl())
    }

    @Test
    fun backClosesThePlayer() {
        showPlayer("p9", item)
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        // runOnUiThread returns only after the callback has run, so the count can be read at once.
        assertEquals(1, backs)
    }

    @Test
    fun aProgramMissingFromTheStoreStillPlays() {
        // With no item passed, the stream URL comes from the program id through the view model.
        showPlayer("p301", contentItem = null)
        assertEquals("http://localhost:8080/streams/programs/p301/index.m3u8", playingUrl())
        compose.onNodeWithText("Missing content item.").assertDoesNotExist()
    }
}
