/*
 * Robolectric tests for the Milb zone screen and the details screen, each wired to the real use
 * case or repository over the API that TestApi gives. showMilb builds a MilbZoneViewModel, stores
 * the id handed to onOpenDetails in opened and waits for loading to end. press clicks a control
 * and then waits again. The assertions read program ids straight from uiState, so they check the
 * order and filtering the view model produced, not only what is drawn.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvonex.ballylivetv.TestApi
import com.ralvonex.ballylivetv.feature.data.repository.ContentRepositoryImpl
import com.ralvonex.ballylivetv.feature.data.repository.MilbRepositoryImpl
import com.ralvonex.ballylivetv.feature.domain.usecase.GetMilbZoneUseCase
import com.ralvonex.ballylivetv.feature.presentation.details.DetailsRoute
import com.ralvonex.ballylivetv.feature.presentation.details.DetailsViewModel
import com.ralvonex.ballylivetv.waitForMain
import com.ralvonex.ballylivetv.feature.data.network.ApiService
import stubapi.StubApiServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w960dp-h540dp")
class MilbZoneAndDetailsTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    /**
     * This is set only by the onOpenDetails callback and stays null until a tray item is clicked.
     * JUnit makes a new instance for each test, so the value never carries over.
     */
    private var opened: String? = null

    private fun showMilb(api: ApiService = TestApi.api()): MilbZoneViewModel {
        val viewModel = MilbZoneViewModel(GetMilbZoneUseCase(MilbRepositoryImpl(api)))
        compose.setContent { MilbZoneRoute(viewModel = viewModel, onOpenDetails = { opened = it }, onOpenPlayer = {}) }
        awaitLoaded(viewModel)
        return viewModel
    }

    /**
     * Loading ends both when data arrives and when an error is set, so this wait serves the
     * success and failure tests alike.
     */
    private fun awaitLoaded(viewModel: MilbZoneViewModel) = compose.waitForMain { !viewModel.uiState.value.isLoading }

    private fun press(label: String, viewModel: MilbZoneViewModel) {
        compose.onNodeWithText(label).performClick()
        awaitLoaded(viewModel)
    }

    /**
     * Comparing ids instead of whole items keeps the assertions about membership and order only.
     */
    private fun ids(items: List<MilbZoneItemUi>) = items.map { it.id }

    @Test
    fun traysFromTheCatalogAndAnItemOpensDetails() {
        val viewModel = showMilb()
        compose.onNodeWithText("Tacoma Rainiers at Reno Aces").assertExists()
        compose.onNodeWithText("Pacific Coast League").assertExists()
        // With the default settings, the watch-now tray holds exactly these four programs in this
        // order.
        assertEquals(listOf("p101", "p102", "p201", "p202"), ids(viewModel.uiState.value.watchNow))
        // Only Live is on at first: the upcoming tray holds nothing live.
        assertEquals(emptyList<String>(), ids(viewModel.uiState.value.upcoming))
        compose.onNodeWithText("Toledo Mud Hens at Columbus Clippers").performClick()
        // Clicking an item passes its id, not its title, to onOpenDetails.
        assertEquals("p202", opened)
    }

    @Test
    fun onlyLiveSortAndClearAllChangeWhatShowsAfterApply() {
        val viewModel = showMilb()
        compose.onNodeWithText("Only Live: ON").performClick()
        // One click moves the sort to its next order. Afterwards the button reads Start Time, and
        // the later click relies on that label.
        compose.onNodeWithText("Sort: Default").performClick()
        // Nothing changes before Apply.
        assertEquals(emptyList<String>(), ids(viewModel.uiState.value.upcoming))
        // Apply goes through press, so the assertions below run only once the view model reports
        // that loading is done.
        press("Apply", viewModel)
        compose.onNodeWithText("Only Live: OFF").assertExists()
        // With Only Live off and sort by start time, the same four ids come back reordered, and
        // upcoming now holds three programs.
        assertEquals(listOf("p202", "p101", "p201", "p102"), ids(viewModel.uiState.value.watchNow))
        assertEquals(listOf("p204", "p103", "p203"), ids(viewModel.uiState.value.upcoming))

        // A second click moves the sort on from Start Time to the league order described below.
        compose.onNodeWithText("Sort: Start Time").performClick()
        press("Apply", viewModel)
        // League order: items without a league first, then International before Pacific Coast.
        assertEquals(listOf("p101", "p102", "p202", "p201"), ids(viewModel.uiState.value.watchNow))

        // Clear All resets both Only Live and the sort, but like the other controls it takes
        // effect only through Apply.
        compose.onNodeWithText("Clear All").performClick()
        press("Apply", viewModel)
        compose.onNodeWithText("Only Live: ON").assertExists()
        compose.onNodeWithText("Sort: Default").assertExists()
        // After the reset the tray matches the default order of the first test.
        assertEquals(listOf("p101", "p102", "p201", "p202"), ids(viewModel.uiState.value.watchNow))
    }

    @Test
    fun apiFailureShowsTheBannerAndRetryReloads() {
        var key = "wrong"
        // The lambda is read again on each request made through the API, so setting key later lets
        // Retry succeed.
        val viewModel = showMilb(TestApi.switchable { key })
        // The error text is the HTTP status line, and the banner shows it unchanged.
        assertEquals("HTTP 401 Unauthorized", viewModel.uiState.value.error)
        compose.onNodeWithText("HTTP 401 Unauthorized").assertExists()
        key = StubApiServer.appApiKey()
        press("Retry", viewModel)
        compose.onNodeWithText("HTTP 401 Unauthorized").assertDoesNotExist()
        // Four items, the same count as the default watch-now tray in the first test.
        assertEquals(4, viewModel.uiState.value.watchNow.size)
    }

    @Test
    fun detailsShowTheRoutesProgramAndPlayHandsOnItsId() {
        // DetailsViewModel reads the program id from the SavedStateHandle under programId, as a
        // navigation argument would supply it.
        val viewModel = DetailsViewModel(SavedStateHandle(mapOf("programId" to "p203")), ContentRepositoryImpl(TestApi.api()))
        var played: String? = null
        compose.setContent { DetailsRoute(viewModel = viewModel, onBack = {}, onPlay = { played = it }) }
        compose.waitForMain { !viewModel.uiState.value.isLoading }
        compose.onNodeWithText("Syracuse Mets at Lehigh Valley IronPigs").assertExists()
        compose.onNodeWithText("International League baseball.").assertExists()
        compose.onNodeWithText("Play").performClick()
        // Play hands on the route's own program id, so the player can open the same program.
        assertEquals("p203", played)
    }
}
