/*
 * Builds the shell screen of a TV app: a full-screen player layer, a dimming veil on the home hub,
 * an optional continue-watching button, a left icon rail beside the selected hub's content, and an
 * optional splash over everything. The selected hub comes in through uiState.selectedHub and is
 * mapped to a MenuScreen for the rail; a rail choice is mapped back to a HubScreen and sent out
 * through onSelectHub. Three FocusRequesters are shared among the rail, the content root and the
 * continue button to wire D-pad movement between them. The rail's focus callback writes
 * menuHasFocus, which decides what Back does and drives the overlay animation. A lifecycle
 * observer pauses the controller on stop and asks it to resume on start.
 */
package com.ralvonex.ballylivetv.feature.presentation.shell

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import com.ralvonex.ballylivetv.feature.presentation.common.SplashScreen
import com.ralvonex.ballylivetv.feature.presentation.home.MenuScreen
import com.ralvonex.ballylivetv.feature.presentation.menu.LeftIconRail
import com.ralvonex.ballylivetv.feature.presentation.player.BackgroundValsaFenController
import com.ralvonex.ballylivetv.ui.theme.variables.ContinueWatchingButton

/**
 * App shell wrapper with:
 * 1. Full-screen background player layer (always visible).
 * 2. Full-screen content layer rendered over the player.
 * 3. Left icon rail with a content overlay that expands while the menu has focus.
 */
@Composable
fun AppShellScreen(
    uiState: AppShellViewModel.UiState,
    controller: BackgroundValsaFenController,
    onSelectHub: (HubScreen) -> Unit,
    onOpenDetails: (String) -> Unit,
    onOpenPlayer: (ContentItem) -> Unit,
    onAutoplay: () -> Unit,
    onContinueWatchingClick: () -> Unit,
    showSplash: Boolean,
    hubContent: @Composable (HubScreen) -> Unit,
) {
    // Points at the rail: it is the content's left target and the continue button's down target,
    // and it is requested again after each hub change so focus returns to the rail.
    val menuFocusRequester = remember { FocusRequester() }
    // Attached to the content box below; the rail and the continue button use it as their way into
    // the content.
    val contentRootRequester = remember { FocusRequester() }
    val continueFocusRequester = remember { FocusRequester() }
    // Written only by the rail's focus callback and read by the BackHandler and the overlay width
    // and alpha targets.
    var menuHasFocus by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Handed unchanged to BackgroundPlayerLayer as its license argument.
    val castingLicenseToken =
        "sZP7IYe6T6Pe3SX10KIl06zt0D4gFSx1TD0-TSRoCmzzCSPeTShr3Q360lh6FOPlUY3zWokgbgjNIOf9fK3KTu1lCL0cFSR_0La-3QPeCmzr0KI1FSRrTuaoCKxK3QP1CmfVfK4_bQgZCYxNWoryIQXzImf90Sb_3S0cTSfi0u5i0Oi6Io4pIYP1UQgqWgjeCYxgflEc3LCkTS5i3uhZ0ubiFOPeWok1dDrLYtA1Ioh6TgV6v6fVfKcqCoXVdQjLUOfVfGxEIDjiWQXrIYfpCoj-fgzVfKxqWDXNWG3ybojkbK3gflNWf6E6FOPVWo31WQ1qbta6FOPzdQ4qbQc1sD4ZFK3qWmPUFOPLIQ-LflNWfKINbK4zU6PUFOPLIDreYog-bwPgbt3NWo_6TGxZUDhVfKIgCYxkbK4LflNWYYz"

    // Keyed on lifecycleOwner, so a new owner gets a fresh observer and onDispose removes the old
    // one.
    DisposableEffect(lifecycleOwner) {
        // ON_STOP pauses the controller and ON_START calls resumeIfPossible; every other event is
        // ignored.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> controller.pause()
                Lifecycle.Event.ON_START -> controller.resumeIfPossible()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Back closes the app while the menu has focus, otherwise returns from another hub to the home
    // hub.
    BackHandler(
        enabled = menuHasFocus || uiState.selectedHub != HubScreen.Home,
        onBack = {
            if (menuHasFocus) {
                // If no Activity is found in the context chain, the Back press is still consumed
                // but nothing closes.
                context.findActivity()?.finish()
            } else {
                onSelectHub(HubScreen.Home)
                // Worked case: on Search with focus in the content, the first Back selects Home
                // and focuses the rail. The next Back then sees menuHasFocus as true and finishes
                // the activity.
                menuFocusRequester.requestFocus()
            }
        },
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart,
    ) {
        // Always-on player layer.
        BackgroundPlayerLayer(
            controller = controller,
            license = castingLicenseToken,
            modifier = Modifier.fillMaxSize(),
        )

        // Dim the background player on the home hub.
        if (uiState.selectedHub == HubScreen.Home) {
            // Drawn after the player layer, so it covers the player at 50% black only while Home
            // is selected.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f)),
            )
        }

        // The button exists only while uiState.continueWatching is non-null.
        uiState.continueWatching?.let { continueWatching ->
            Box(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .padding(top = 16.dp),
            ) {
                // Left moves focus into the content root and down moves it to the rail.
                ContinueWatchingButton(
                    title = "CONTINUE WATCHING",
                    focusRequester = continueFocusRequester,
                    leftFocusRequester = contentRootRequester,
                    downFocusRequester = menuFocusRequester,
                    onClicked = onContinueWatchingClick,
                )
            }
        }

        // Left icon rail next to the selected hub's content.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            val selectedMenuScreen = uiState.selectedHub.toMenuScreen()
            // Keyed on onSelectHub, so the lambda passed to the rail keeps its identity across
            // recompositions until that callback changes.
            val onMenuSelected: (MenuScreen) -> Unit = remember(onSelectHub) {
                { screen: MenuScreen ->
                    onSelectHub(screen.toHubScreen())
                    menuFocusRequester.requestFocus()
                }
            }
            // Needs no key because it only writes the remembered menuHasFocus state.
            val onMenuFocusChanged = remember {
                { hasFocus: Boolean ->
                    menuHasFocus = hasFocus
                }
            }

            LeftIconRail(
                selectedScreen = selectedMenuScreen,
                onSelectScreen = onMenuSelected,
                onMenuFocusChanged = onMenuFocusChanged,
                menuFocusRequester = menuFocusRequester,
                contentRootRequester = contentRootRequester,
            )

            // Keyed on uiState so the up target is rebuilt when continueWatching appears or
            // disappears. While it is null, up is left unset and Compose uses its default search.
            val focusPropertiesBlock: FocusProperties.() -> Unit = remember(uiState) {
                {
                    left = menuFocusRequester
                    uiState.continueWatching?.let {
                        up = continueFocusRequester
                    }
                }
            }

            // weight(1f) gives the content the width left after the rail, and its maxWidth is the
            // full target width of the overlay. focusGroup makes the content one group whose left
            // and up exits follow focusPropertiesBlock.
            BoxWithConstraints(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxSize()
                    // Always allow left navigation into the menu for all hubs.
                    .focusRequester(contentRootRequester)
                    .focusGroup()
                    .focusProperties(focusPropertiesBlock)
            ) {
                // Overlay expands across the content while the menu has focus.
                val overlayWidth by animateDpAsState(
                    targetValue = if (menuHasFocus) maxWidth else 0.dp,
                    animationSpec = tween(durationMillis = 240),
                    label = "menuOverlayWidth",
                )
                val overlayAlpha by animateFloatAsState(
                    targetValue = if (menuHasFocus) 1f else .2f,
                    animationSpec = tween(durationMillis = 240),
                    label = "menuOverlayAlpha",
                )

                // Composed before the overlay, so the overlay draws over the hub content.
                hubContent(uiState.selectedHub)

                // The overlay animates over 240 ms. For example, with a 900 dp maxWidth, losing
                // menu focus shrinks it from 900 dp to 0 dp, and the Box is dropped only when it
                // reaches 0.
                if (overlayWidth > 0.dp) {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(overlayWidth)
                            .background(Color.Black.copy(alpha = 0.8f))
                    )
                }
            }
        }

        // Placed last in the outer Box, so the splash covers every other layer.
        if (showSplash) {
            SplashScreen()
        }
    }
}

/**
 * Walks down baseContext through nested ContextWrappers and returns the first Activity found. It
 * returns null when the chain ends at a context that is not an Activity.
 */
private fun Context.findActivity(): Activity? {
    var ctx = this
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return ctx as? Activity
}

/**
 * toMenuScreen and toHubScreen are inverses for these four values, so a new hub or menu value
 * needs a case in both functions.
 */
private fun HubScreen.toMenuScreen(): MenuScreen = when (this) {
    HubScreen.Home -> MenuScreen.Home
    HubScreen.Search -> MenuScreen.Search
    HubScreen.MILB -> MenuScreen.MILB
    HubScreen.LiveTV -> MenuScreen.LiveTV
}

private fun MenuScreen.toHubScreen(): HubScreen = when (this) {
    MenuScreen.Home -> HubScreen.Home
    MenuScreen.Search -> HubScreen.Search
    MenuScreen.MILB -> HubScreen.MILB
    MenuScreen.LiveTV -> HubScreen.LiveTV
}
