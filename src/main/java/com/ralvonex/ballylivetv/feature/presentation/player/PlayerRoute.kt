/*
 * Builds the full-screen player screen: a shared player view fills the screen, with a darkening
 * scrim, playback controls and a channel tray on top. PlayerRoute uses the item passed in, or else
 * the one from the view model's Ready state. Whenever the playing item's id changes, a keyed
 * effect turns its playback info into a stream URL through resolveBestUrl and pickPlatformUrl and
 * hands it to bgController. Focus moves between overlay and tray through two FocusRequesters.
 * Counters bumped by tray callbacks signal the overlay, and the overlay reports its controls'
 * visibility back, which drives the fades and the tray.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

import android.util.Log
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralvonex.ballylivetv.feature.data.network.dto.PlatformPlaybackDto
import com.ralvonex.ballylivetv.feature.data.network.dto.PlaybackDto
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem

@Composable
fun PlayerRoute(
    license: String,
    title: String,
    contentItem: ContentItem?,
    onBack: () -> Unit,
    bgController: BackgroundValsaFenController,
    viewModel: PlayerViewModel = hiltViewModel()
) {
    // Tray callbacks request this one to send focus back to the controls overlay.
    val overlayFocusRequester = remember { FocusRequester() }
    // Requested by the overlay's onNavigateToChannels to move focus down into the tray.
    val channelsTrayFocusRequester = remember { FocusRequester() }
    val channels = viewModel.channels
    // Without a stored item, the view model's program (fetched from the API) is played.
    val playerState by viewModel.state.collectAsState()
    // This local shadows the parameter, so every later use in this function sees the fallback
    // value.
    val contentItem = contentItem ?: (playerState as? PlayerUiState.Ready)?.item
    // Seeded from contentItem, again when it first arrives. After that only choosing a channel in
    // the tray changes this value.
    var currentPlayingItem by remember(contentItem) { mutableStateOf(contentItem) }
    // Written only by the overlay's onControlsVisibilityChanged callback; it drives both fades and
    // whether the tray is shown.
    var controlsVisible by remember { mutableStateOf(false) }
    // Incremented on tray activity and on each channel click. Only its changes matter here, since
    // the count itself is never read in this function.
    var activityKey by remember { mutableStateOf(0) }
    var channelsTrayHasFocus by remember { mutableStateOf(false) }
    // Incremented when the user leaves the tray by moving up or pressing back.
    var forceHideControlsKey by remember { mutableStateOf(0) }

    // Ensure unmuted when entering fullscreen player
    DisposableEffect(Unit) {
        bgController.setMuted(false)
        onDispose {
        }
    }

    // Load channels
    LaunchedEffect(Unit) {
        // Keyed on Unit, so channels load once each time this route enters composition, not on
        // recomposition.
        viewModel.loadChannels()
    }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The factory detaches the controller's view from any earlier parent first, because an
        // Android View can have only one parent. The factory runs once, so a later license change
        // does not create a new view.
        AndroidView(
            factory = { context ->
                bgController.detachFromParentIfNeeded()
                bgController.getOrCreateView(context, license)
            },
            modifier = Modifier.fillMaxSize()
        )

        // Player-only overlay (hidden when channel tray is focused)
        val alpha by animateFloatAsState(
            targetValue = if (controlsVisible && !channelsTrayHasFocus) 1f else 0f,
            animationSpec = tween(durationMillis = 140),
            label = "overlayAlpha"
        )

        // The tray sits 120dp lower while unfocused and slides to its resting place over 300ms
        // once it gains focus.
        val trayOffset by animateDpAsState(
            targetValue = if (channelsTrayHasFocus) 0.dp else 120.dp,
            animationSpec = tween(durationMillis = 300),
            label = "trayOffset"
        )

        // The scrim goes from 15% black at the top to 85% at the bottom and fades in or out with
        // the controls over 140ms.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { this.alpha = alpha }
                .background(
                    Brush.verticalGradient(
                        0.0f to Color.Black.copy(alpha = 0.15f),
                        0.5f to Color.Black.copy(alpha = 0.45f),
                        1.0f to Color.Black.copy(alpha = 0.85f),
                    )
                )
        )

        // Box is inline, so this return leaves PlayerRoute itself. The player view and scrim stay
        // composed with the message, but no playback effect, overlay or tray is set up.
        if (contentItem == null) {
            Text("Missing content item.")
            return
        }

        // Start playback for the selected channel
        LaunchedEffect(currentPlayingItem?.id) {
            // Keyed on the id, so tapping the channel already playing does not restart the stream.
            val item = currentPlayingItem ?: return@LaunchedEffect
            // An item without playback info (a channel with no stream) has no url.
            val url = item.playbackInfo?.let { resolveBestUrl(it) }
            Log.d("PLAYER_ROUTE", "play item=${item.id}, title=${item.title}, url=$url")
            // A null or blank URL only logs an error, and whatever was playing keeps playing.
            if (!url.isNullOrBlank()) {
                bgController.play(url)
            } else {
                Log.e("PLAYER_ROUTE", "No playable url for item=${item.id}")
            }
        }

        // Uses the playing item's title, falling back to the route's title when that is null or
        // blank. For example, an item titled "" shows the title parameter.
        val uiState = rememberTheoOverlayState(title = currentPlayingItem?.title?.ifBlank { title } ?: title, controller = bgController)

        // Fade out controls when channel tray is focused
        val controlsAlpha by animateFloatAsState(
            targetValue = if (controlsVisible && !channelsTrayHasFocus) 1f else 0f,
            animationSpec = tween(durationMillis = 200),
            label = "controlsAlpha"
        )

        Box(modifier = Modifier.fillMaxSize()) {
            // Both keys come from the id's hashCode, and a null id gives 0. Switching channels
            // therefore changes the keys, which is how the overlay learns that a new item is
            // playing.
            ValsaFenOverlayUi(
                state = uiState.value,
                backEnabled = true,
                controlsSessionKey = currentPlayingItem?.id.hashCode(),
                autoShowControlsKey = currentPlayingItem?.id.hashCode(),
                autoShowControls = false,
                onClose = onBack,
                focusRequester = overlayFocusRequester,
                // Overlay is not focusable while the channels tray has focus
                shouldCaptureFocus = !channelsTrayHasFocus,
                onTogglePlayPause = { bgController.togglePlayPause() },
                onSeekTo = { sec -> bgController.seekTo(sec) },
                onSeekBy = { delta -> bgController.seekBy(delta) },
                onNavigateToChannels = {
                    channelsTrayFocusRequester.requestFocus()
                },
                onControlsVisibilityChanged = { visible ->
                    controlsVisible = visible
                },
                activityKey = activityKey,
                keepControlsVisible = channelsTrayHasFocus,
                forceHideControlsKey = forceHideControlsKey,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer { this.alpha = controlsAlpha },
                bottomPadding = 150.dp,
            )

            // Channels tray overlay, shown with the controls or while it has focus
            val showChannelsTray = (controlsVisible || channelsTrayHasFocus) && channels.isNotEmpty()
            // slideInVertically { it } starts the tray a full height of its own below its place,
            // and the exit reverses that.
            AnimatedVisibility(
                visible = showChannelsTray,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = fadeIn() + slideInVertically { it },
                exit = fadeOut() + slideOutVertically { it }
            ) {
                // A channel click replaces currentPlayingItem, which restarts the playback effect
                // above. It also bumps activityKey and returns focus to the overlay. Moving up and
                // back both bump forceHideControlsKey before handing focus back.
                ChannelsTray(
                    channels = channels,
                    currentlyPlayingId = currentPlayingItem?.id,
                    focusRequester = channelsTrayFocusRequester,
                    onChannelClick = { channel ->
                        currentPlayingItem = channel
                        activityKey++
                        overlayFocusRequester.requestFocus()
                    },
                    onMoveUp = {
                        forceHideControlsKey++
                        overlayFocusRequester.requestFocus()
                    },
                    onBack = {
                        forceHideControlsKey++
                        overlayFocusRequester.requestFocus()
                    },
                    modifier = Modifier.offset(y = trayOffset),
                    onActivity = { activityKey++ },
                    onTrayFocusChanged = { hasFocus ->
                        channelsTrayHasFocus = hasFocus
                    }
                )
            }
        }
    }
}

/**
 * Platforms are tried in a fixed order: amazon_firetv, then connected_tv, then android. If all
 * three fail, the first entry in map order with a non-blank defaultAbr is used, trimmed. For
 * example, an amazon_firetv URL of "   " is skipped, and a connected_tv URL of " u " returns "u".
 */
private fun resolveBestUrl(playback: PlaybackDto): String? {
    val platforms = playback.platforms ?: return null
    return pickPlatformUrl(platforms, "amazon_firetv")
        ?: pickPlatformUrl(platforms, "connected_tv")
        ?: pickPlatformUrl(platforms, "android")
        // fallback: first platform with a non-blank url
        ?: platforms.values.firstOrNull { !it.defaultAbr.isNullOrBlank() }?.defaultAbr?.trim()
}

/**
 * Returns null when the key is absent, when its defaultAbr is null, or when that value is blank
 * after trimming. Otherwise it returns the trimmed URL.
 */
private fun pickPlatformUrl(platforms: Map<String, PlatformPlaybackDto>, key: String): String? {
    val p = platforms[key] ?: return null
    val url = p.defaultAbr ?: return null
    return url.trim().ifBlank { null }
}
