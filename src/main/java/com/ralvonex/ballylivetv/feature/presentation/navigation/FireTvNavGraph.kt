/*
 * Builds the Fire TV navigation graph: the shell starts first and opens either a details screen or
 * the player, and details can also open the player. Both paths carry a programId route argument.
 * The shell path also puts the chosen ContentItem into a store held by a ViewModel before
 * navigating, and the player reads it back by that id. All destinations share one NavController
 * for forward navigation and back pops.
 */
package com.ralvonex.ballylivetv.feature.presentation.navigation

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import com.ralvonex.ballylivetv.feature.presentation.details.DetailsRoute
import com.ralvonex.ballylivetv.feature.presentation.player.ContentItemStoreViewModel
import com.ralvonex.ballylivetv.feature.presentation.player.PlayerRoute
import com.ralvonex.ballylivetv.feature.presentation.shell.AppShellControllerHolderViewModel
import com.ralvonex.ballylivetv.feature.presentation.shell.AppShellRoute

@Composable
fun FireTvNavGraph() {
    // Remembered so the same controller survives recomposition; every destination lambda below
    // navigates or pops through it.
    val navController = rememberNavController()

    // The route patterns here are string literals, so the paths built by FireTvRoutes must fit
    // them or navigation will not resolve.
    NavHost(navController = navController, startDestination = "shell") {

        // ── Shell ─────────────────────────────────────────────────────────────
        composable("shell") {
            val storeVm: ContentItemStoreViewModel = hiltViewModel()

            AppShellRoute(
                onOpenPlayer = { item: ContentItem ->
                    // Store item before navigating so PLAYER can retrieve it
                    storeVm.store.put(item)
                    navController.navigate(FireTvRoutes.player(item.id))
                },
                onOpenDetails = { programId: String ->
                    navController.navigate(FireTvRoutes.details(programId))
                }
            )
        }

        // ── Details ───────────────────────────────────────────────────────────
        composable(
            route = "details/{programId}",
            arguments = listOf(navArgument("programId") { type = NavType.StringType })
        ) {
            // Only a programId is passed on from here, with no put into the store, so the player's
            // store lookup can come back empty on this path.
            DetailsRoute(
                onBack = { navController.popBackStack() },
                onPlay = { programId: String ->
                    navController.navigate(FireTvRoutes.player(programId))
                }
            )
        }

        // ── Player ────────────────────────────────────────────────────────────
        composable(
            route = "player/{programId}",
            arguments = listOf(navArgument("programId") { type = NavType.StringType })
        ) { backStackEntry ->
            // Read programId from the route argument, falling back to an empty string.
            val programId = backStackEntry.arguments?.getString("programId") ?: ""
            // Runs on each recomposition of this destination, not just on first entry.
            android.util.Log.d("PLAYER_NAV", "Entered PLAYER route, programId=$programId")

            // Resolve the playback controller from the holder ViewModel.
            val shellVm: AppShellControllerHolderViewModel = hiltViewModel()

            // Resolve the optional ContentItem pushed before navigation.
            // May be null when the store was not populated.
            val storeVm: ContentItemStoreViewModel = hiltViewModel()
            // The lookup uses the id from the route, so it finds an item only if item.id given to
            // put matches that argument.
            val contentItem = storeVm.store.get(programId)
            // A missing item is only logged; the player still renders, with a null contentItem.
            if (contentItem == null) {
                android.util.Log.w("PLAYER_NAV", "No ContentItem in store for id=$programId")
            }

            // The title falls back to "Player" when no item was found. The background controller
            // comes from the shell holder ViewModel.
            PlayerRoute(
                "sZP7IYe6T6Pe3SX10KIl06zt0D4gFSx1TD0-TSRoCmzzCSPeTShr3Q360lh6FOPlUY3zWokgbgjNIOf9fK3KTu1lCL0cFSR_0La-3QPeCmzr0KI1FSRrTuaoCKxK3QP1CmfVfK4_bQgZCYxNWoryIQXzImf90Sb_3S0cTSfi0u5i0Oi6Io4pIYP1UQgqWgjeCYxgflEc3LCkTS5i3uhZ0ubiFOPeWok1dDrLYtA1Ioh6TgV6v6fVfKcqCoXVdQjLUOfVfGxEIDjiWQXrIYfpCoj-fgzVfKxqWDXNWG3ybojkbK3gflNWf6E6FOPVWo31WQ1qbta6FOPzdQ4qbQc1sD4ZFK3qWmPUFOPLIQ-LflNWfKINbK4zU6PUFOPLIDreYog-bwPgbt3NWo_6TGxZUDhVfKIgCYxkbK4LflNWYYz",
                title = contentItem?.title ?: "Player",
                contentItem = contentItem,
                onBack = { navController.popBackStack() },
                bgController = shellVm.controller
            )
        }
    }
}
