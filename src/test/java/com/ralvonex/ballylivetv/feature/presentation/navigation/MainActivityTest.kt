/*
 * End-to-end Robolectric tests that launch MainActivity and drive the splash, home, the rail hubs,
 * details and the player in one activity. The rule at order 0 wraps the activity rule at order 1,
 * so it is set up before MainActivity launches and torn down after it closes. controller() fetches
 * the player controller kept in AppShellControllerHolderViewModel, and playingUrl() reads the
 * source given to its player, so tests can check what plays without video output. afterSplash
 * waits until the splash has gone.
 */
package com.ralvonex.ballylivetv.feature.presentation.navigation

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvonex.ballylivetv.R
import com.ralvonex.ballylivetv.TestApi
import com.ralvonex.ballylivetv.feature.presentation.player.BackgroundValsaFenController
import com.ralvonex.ballylivetv.feature.presentation.shell.AppShellControllerHolderViewModel
import com.ralvonex.ballylivetv.waitForMain
import com.valsafen.android.ui.ValsaFenView
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp")
class MainActivityTest {
    @get:Rule(order = 0) val api = TestApi.baseUrlRule()

    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /** The shared controller, as the player destination gets it: through Hilt's view-model factory. */
    private fun controller(): BackgroundValsaFenController {
        val activity = compose.activity
        // The Hilt factory wraps the activity's default factory so the holder can be built with
        // its injected dependencies. ViewModelProvider returns the instance already in the
        // activity's store, so the test reads the same controller the app uses.
        val factory = HiltViewModelFactory.createInternal(activity, activity.defaultViewModelProviderFactory)
        return ViewModelProvider(activity, factory)[AppShellControllerHolderViewModel::class.java].controller
    }

    private fun playingUrl(): String? =
        (controller().getOrCreateView(compose.activity, "") as ValsaFenView).player.source?.sources?.first()?.src

    /**
     * fetchSemanticsNodes returns a list without asserting, so this gives false where
     * onNodeWithText would throw when nothing matches.
     */
    private fun exists(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun afterSplash() {
        val label = compose.activity.getString(R.string.app_name)
        // The splash, found by the app name as content description, must be showing at first. The
        // wait then needs it gone so that later lookups see the hub.
        compose.onNodeWithContentDescription(label).assertExists()
        compose.waitForMain { compose.onAllNodes(hasContentDescription(label)).fetchSemanticsNodes().isEmpty() }
    }

    private fun back() {
        // onBackPressed must run on the main thread. Going through the dispatcher lets the app's
        // registered back callbacks handle it as they would a real Back key.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    @Test
    fun splashThenHomeRowsWithTheDefaultChannelPlayingTillStop() {
        afterSplash()
        compose.onNodeWithText("Watch Now").assertExists()
        compose.onNodeWithText("Stadium Morning Show").assertExists()
        compose.waitForMain { playingUrl() != null }
        // Home alone starts the default channel's stream, before any card is chosen.
        assertEquals("http://localhost:8080/streams/stadium/index.m3u8", playingUrl())
        assertTrue(controller().isPlayingNow())
        // Moving to CREATED takes the activity through onPause and onStop, and playback must stop.
        // Returning to RESUMED must start it again.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        assertFalse(controller().isPlayingNow())
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        assertTrue(controller().isPlayingNow())
    }

    @Test
    fun aMilbItemOpensDetailsAndPlayOpensThePlayerOnIt() {
        afterSplash()
        compose.onNodeWithContentDescription("MILB ZONE").performClick()
        compose.waitForMain { exists("Toledo Mud Hens at Columbus Clippers") }
        compose.onNodeWithText("Toledo Mud Hens at Columbus Clippers").performClick()
        compose.waitForMain { exists("International League baseball.") }
        compose.onNodeWithText("Play").performClick()
        // Polling is needed because the player switches to the program's stream only after Play.
        compose.waitForMain { playingUrl() == "http://localhost:8080/streams/programs/p202/index.m3u8" }
        back()
        // Back from the player returns to the details screen it was opened from, not to the zone.
        compose.waitForMain { exists("International League baseball.") }
    }

    @Test
    fun aHomeCardOpensThePlayerAndContinueWatchingReopensIt() {
        afterSplash()
        compose.onNodeWithContentDescription("College Football Tonight").performClick()
        // The home rows disappear once the player covers the screen.
        compose.waitForMain { !exists("Watch Now") }
        assertEquals("http://localhost:8080/streams/programs/p102/index.m3u8", playingUrl())
        // The centre key on the player shows its controls with the program title.
        compose.onRoot().performKeyInput { pressKey(Key.DirectionCenter) }
        compose.waitForMain { exists("College Football Tonight") }

        // With the controls showing, two Backs are needed to get home, where a continue-watching
        // entry now appears.
        back()
        back()
        compose.waitForMain { exists("CONTINUE WATCHING") }
        compose.onNodeWithText("CONTINUE WATCHING").performClick()
        compose.waitForMain { !exists("CONTINUE WATCHING") }
        // The entry reopens the same program's stream, and the home rows stay hidden.
        assertEquals("http://localhost:8080/streams/programs/p102/index.m3u8", playingUrl())
        assertFalse(exists("Watch Now"))
    }

    @Test
    fun theRailOpensTheHubsAndBackReturnsHomeThenCloses() {
        afterSplash()
        compose.onNodeWithContentDescription("SEARCH").performClick()
        compose.waitForMain { !exists("Watch Now") }
        // The hub's title and the expanded rail's label.
        assertEquals(2, compose.onAllNodes(hasText("SEARCH")).fetchSemanticsNodes().size)
        compose.onNodeWithContentDescription("LIVE TV").performClick()
        assertEquals(2, compose.onAllNodes(hasText("LIVE TV")).fetchSemanticsNodes().size)
        compose.onNodeWithContentDescription("MILB ZONE").performClick()
        // This label belongs to the Milb zone's filter controls, so it shows that the hub has
        // loaded.
        compose.waitForMain { exists("Only Live: ON") }

        // Into the hub's content, then Back: Home again, with the rail focused; Back again closes.
        compose.onRoot().performKeyInput { pressKey(Key.DirectionRight) }
        back()
        compose.waitForMain { exists("Watch Now") }
        assertFalse(compose.activity.isFinishing)
        back()
        // isFinishing is true once the activity has called finish, which is how the second Back
        // leaves the app.
        assertTrue(compose.activity.isFinishing)
    }
}
