/*
 * Hosts the app shell: it reads shell state from AppShellViewModel, keeps a splash visible until
 * home content has loaded and at least three seconds have passed since the view model's splash
 * start time, and renders the active hub's screen. Every open-player path records the item as
 * continue-watching, plays a resolved URL on the shared controller when one exists, then passes
 * the item to the caller. Autoplay of the default channel drives the controller only while no
 * continue-watching item is set.
 */
package com.ralvonex.ballylivetv.feature.presentation.shell

import android.os.SystemClock
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import com.ralvonex.ballylivetv.feature.presentation.common.SimpleTitleScreen
import com.ralvonex.ballylivetv.feature.presentation.home.HomeRoute
import com.ralvonex.ballylivetv.feature.presentation.home.HomeViewModel
import com.ralvonex.ballylivetv.feature.presentation.milb_zone.MilbZoneRoute
import com.ralvonex.ballylivetv.feature.presentation.player.BackgroundValsaFenController
import kotlinx.coroutines.delay

@Composable
fun AppShellRoute(
    viewModel: AppShellViewModel = hiltViewModel(),
    holder: AppShellControllerHolderViewModel = hiltViewModel(),
    onOpenDetails: (String) -> Unit,
    onOpenPlayer: (ContentItem) -> Unit
) {
    val uiState by viewModel.uiState.collectAsState()
    // The controller comes from a holder view model, so autoplay and every player callback below
    // drive the same instance.
    val controller = holder.controller

    // Track splash visibility locally
    var showSplash by remember(uiState.hasShownSplash) { mutableStateOf(!uiState.hasShownSplash) }

    LaunchedEffect(Unit) { viewModel.ensureDefaultChannelAutoplay() }
    // This reruns when the autoplay flag, the channel URL or the continue-watching id changes. A
    // selected continue-watching item takes priority, so autoplay never replaces its stream. Blank
    // or whitespace-only URLs are ignored.
    LaunchedEffect(uiState.autoplay.isPlaying, uiState.autoplay.channel?.playbackUrl, uiState.continueWatching?.id) {
        if (uiState.continueWatching != null) return@LaunchedEffect
        val url = uiState.autoplay.channel?.playbackUrl?.trim().orEmpty()
        if (uiState.autoplay.isPlaying && url.isNotEmpty()) {
            controller.play(url)
        }
    }

    // Manage splash screen timing - hide after content loads and minimum time passes
    val homeViewModel: HomeViewModel = hiltViewModel()
    val homeUiState by homeViewModel.uiState.collectAsState()

    LaunchedEffect(homeUiState.isLoading, uiState.hasShownSplash) {
        if (!uiState.hasShownSplash && !homeUiState.isLoading && showSplash) {
            // Calculate remaining time to reach minimum display time
            val elapsed = SystemClock.elapsedRealtime() - viewModel.splashStartTimeMs
            // For example, if loading finished 1,200 ms after the splash started, the delay is
            // 1,800 ms. After 3,500 ms it is clamped to 0.
            val remainingTime = maxOf(0L, 3000L - elapsed)

            delay(remainingTime)
            showSplash = false
            // Persisting the flag makes hasShownSplash true, which rekeys showSplash above to
            // false, so the splash does not come back on later recompositions.
            viewModel.markSplashShown()
        }
    }

    AppShellScreen(
        uiState = uiState,
        controller = controller,
        onSelectHub = viewModel::selectHub,
        onOpenDetails = onOpenDetails,
        onOpenPlayer = { item ->
            viewModel.setContinueWatching(item)

            resolvePlaybackUrl(item)?.let { playbackUrl ->
                controller.play(playbackUrl)
            }
            onOpenPlayer(item)
        },
        onAutoplay = viewModel::ensureDefaultChannelAutoplay,
        onContinueWatchingClick = { uiState.continueWatching?.let { item ->
            viewModel.setContinueWatching(item)

            // When no URL resolves, playback is skipped but the player screen still opens.
            resolvePlaybackUrl(item)?.let { playbackUrl ->
                controller.play(playbackUrl)
            }

            onOpenPlayer(item)
        }},
        showSplash = showSplash
    ) { activeHub ->
        when (activeHub) {
            HubScreen.Home -> HomeRoute(
                viewModel = homeViewModel,
                currentlyPlayingId = uiState.continueWatching?.id,
                onOpenPlayer = { item ->
                    viewModel.setContinueWatching(item)

                    resolvePlaybackUrl(item)?.let { playbackUrl ->
                        controller.play(playbackUrl)
                    }
                    onOpenPlayer(item)
                }
            )
            HubScreen.MILB -> MilbZoneRoute(
                onOpenDetails = onOpenDetails,
                onOpenPlayer = { item ->
                    viewModel.setContinueWatching(item)

                    resolvePlaybackUrl(item)?.let { playbackUrl ->
                        controller.play(playbackUrl)
                    }

                    onOpenPlayer(item)
                }
            )
            // Search and Live TV show only a title screen.
            HubScreen.Search -> SimpleTitleScreen("SEARCH")
            HubScreen.LiveTV -> SimpleTitleScreen("LIVE TV")
        }
    }
}

/**
 * Returns the first non-blank trimmed defaultAbr in a fixed platform preference order. It falls
 * back to any other platform's URL in the map's iteration order. It returns null when there is no
 * playbackInfo or platforms map, or when every URL is blank. For example, with only web and ios
 * entries, web wins.
 */
private fun resolvePlaybackUrl(item: ContentItem): String? {
    val platforms = item.playbackInfo?.platforms ?: return null
    val preferredOrder = listOf("amazon_firetv", "connected_tv", "android", "google_tv", "web", "ios")
    preferredOrder.forEach { key ->
        val url = platforms[key]?.defaultAbr?.trim().orEmpty()
        if (url.isNotEmpty()) return url
    }
    return platforms.values.mapNotNull { it.defaultAbr?.trim() }.firstOrNull { it.isNotEmpty() }
}
