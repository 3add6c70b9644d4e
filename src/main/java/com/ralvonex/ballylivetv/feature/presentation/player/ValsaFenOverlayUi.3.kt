package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Title at the top, action icons and the controls bar pushed to the bottom by a flexible spacer.
 */
@Composable
private fun PlayerChromeOverlayContent(
    title: String,
    bottomPadding: Dp,
    uiState: ValsaFenOverlayUiState,
    iconFocusRequesters: List<FocusRequester>,
    controlsFocusRequester: FocusRequester,
    onTogglePlayPause: () -> Unit,
    onSeekTo: (fraction: Double) -> Unit,
) {
    Box(Modifier.fillMaxSize()) {
        // The bottom padding lifts the whole column, so the controls bar ends bottomPadding above
        // the overlay's edge.
        Column(Modifier.fillMaxSize().padding(bottom = bottomPadding)) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 32.dp, vertical = 16.dp),
            ) {
                Text(title, color = Color.White)
            }
            // Weight 1 takes all height the title, icons and bar leave unused, pinning the icons
            // row and controls bar to the bottom edge.
            Spacer(Modifier.weight(1f))
            PlayerActionIconsRow(
                Modifier
                    .fillMaxWidth()
                    .padding(
                        start = 36.dp,
                        end = 36.dp,
                        top = 12.dp,
                        bottom = 20.dp,
                    ),
                iconFocusRequesters = iconFocusRequesters,
            )

            // The requester is placed before focusable() so it attaches to this bar's focus
            // target, letting callers move focus onto the controls bar.
            PlayerControlsBarUi(
                uiState = uiState,
                modifier =
                    Modifier
                        .focusRequester(controlsFocusRequester)
                        .focusable()
                        .padding(bottom = 0.dp),
                onTogglePlayPause = onTogglePlayPause,
                onSeekTo = onSeekTo,
            )
        }
    }
}
