/*
 * Robolectric Compose tests for the home screen and the left icon rail. They run at 960x540 dp
 * with native graphics so the screen can be drawn to a bitmap. showHome wires a HomeViewModel to
 * the real use case and repository over a given ApiService, sets HomeRoute as content and waits
 * until loading ends, so each test starts from a loaded or failed state. The rail test drives
 * LeftIconRail on its own, with a Compose state variable holding the selection that a host screen
 * would keep.
 */
package com.ralvonex.ballylivetv.feature.presentation.home

import android.graphics.Bitmap
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.performScrollToIndex
import androidx.core.view.drawToBitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvonex.ballylivetv.TestApi
import com.ralvonex.ballylivetv.waitForMain
import com.ralvonex.ballylivetv.feature.data.network.ApiService
import com.ralvonex.ballylivetv.feature.data.repository.HomeRepositoryImpl
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import com.ralvonex.ballylivetv.feature.domain.usecase.GetHomeSectionsUseCase
import com.ralvonex.ballylivetv.feature.presentation.menu.LeftIconRail
import androidx.compose.ui.focus.FocusRequester
import java.io.File
import stubapi.StubApiServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp")
class HomeHubTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * The view model is returned so a caller can read uiState. onOpen defaults to doing nothing,
     * for tests that never open a card.
     */
    private fun showHome(api: ApiService, onOpen: (ContentItem) -> Unit = {}): HomeViewModel {
        val viewModel = HomeViewModel(GetHomeSectionsUseCase(HomeRepositoryImpl(api)))
        compose.setContent { HomeRoute(viewModel = viewModel, currentlyPlayingId = null, onOpenPlayer = onOpen) }
        // Waiting on isLoading rather than on a node suits both the success test and the error
        // test, since either outcome ends loading.
        compose.waitForMain { !viewModel.uiState.value.isLoading }
        return viewModel
    }

    @Test
    fun homeShowsItsRowsAndCardsAndOpensACard() {
        var opened: ContentItem? = null
        // opened captures the item that HomeRoute passes to onOpenPlayer, so the last step can
        // check which card was opened.
        showHome(TestApi.api()) { opened = it }
        compose.onNodeWithText("Watch Now").assertExists()
        compose.onNodeWithText("Stadium Morning Show").assertExists()
        compose.onNodeWithText("College Football Tonight").assertExists()
        compose.onNodeWithText("Upcoming").assertExists()
        compose.onNodeWithText("Fight Night Preview").assertExists()
        // The matcher picks the scrollable node that has a direct child with the first row's
        // title, that is, the outer list of rows. Scrolling it to index 2 brings the third row
        // into view, because rows off screen may not be composed and their titles could not be
        // found.
        compose.onNode(hasScrollToIndexAction() and hasAnyChild(hasText("Watch Now"))).performScrollToIndex(2)
        compose.onNodeWithText("Sports Central").assertExists()
        compose.onNodeWithText("Channels").assertExists()
        saveScreenshot("home")


        // The card is found by content description and focused first, so the centre D-pad key acts
        // on it as a remote's select would.
        compose.onNodeWithContentDescription("College Football Tonight").requestFocus().performKeyInput { pressKey(Key.DirectionCenter) }
        assertEquals("p102", opened?.id)
    }

    @Test
    fun failingApiShowsTheBannerAndRetryLoadsAgain() {
        var key = "wrong"
        // switchable gets a lambda rather than a value. The test changes key before Retry and
        // expects the next load to succeed with it.
        showHome(TestApi.switchable { key })
        compose.onNodeWithText("HTTP 401 Unauthorized").assertExists()
        // appApiKey reads the api_key entry from src/main/resources/api.properties, the same file
        // the test API server checks against.
        key = StubApiServer.appApiKey()
        compose.onNodeWithText("Retry").performClick()
        // A row title coming back shows that Retry ran a new load through the view model rather
        // than only hiding the banner.
        compose.waitForMain { compose.onAllNodes(hasText("Watch Now")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("HTTP 401 Unauthorized").assertDoesNotExist()
    }

    @Test
    fun railRowsSelectTheirHub() {
        // mutableStateOf makes the rail recompose with the new selection after each click, as it
        // would inside a host screen.
        var selected by mutableStateOf(MenuScreen.Home)
        compose.setContent {
            LeftIconRail(FocusRequester(), FocusRequester(), selected, onSelectScreen = { selected = it })
        }
        // The list ends on HOME, so every entry, including the starting one, is clicked after
        // another one was chosen.
        for ((title, screen) in listOf("MILB ZONE" to MenuScreen.MILB, "SEARCH" to MenuScreen.Search,
            "LIVE TV" to MenuScreen.LiveTV, "HOME" to MenuScreen.Home)) {
            compose.onNodeWithContentDescription(title).performClick()
            compose.waitForIdle()
            assertEquals(screen, selected)
        }
    }

    private fun saveScreenshot(name: String) {
        // drawToBitmap needs a laid-out view. Under Robolectric it draws real pixels only in
        // native graphics mode, which is why the class asks for that mode.
        val bitmap = compose.activity.window.decorView.drawToBitmap()
        // The path is relative to the test run's working directory, and mkdirs does nothing when
        // the folder already exists.
        File("target/screenshots").mkdirs()
        // PNG is lossless, so the quality of 100 has no effect. use closes the file even if
        // compress throws.
        File("target/screenshots/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
