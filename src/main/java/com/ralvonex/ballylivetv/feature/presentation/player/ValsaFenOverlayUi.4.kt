package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.ralvonex.ballylivetv.R

// Row of circular action icons (chat, multi view, watch party), each bound to its focus requester.
@Composable
private fun PlayerActionIconsRow(
    modifier: Modifier = Modifier,
    iconFocusRequesters: List<FocusRequester>
) {
    // Needs at least three focus requesters: indices 0, 1 and 2 go to chat, multi view and watch
    // party in that order, and a shorter list throws IndexOutOfBoundsException.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.End),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ActionCircleIcon(
            iconRes = R.drawable.chat,
            contentDescription = "Chat",
            modifier = Modifier.focusRequester(iconFocusRequesters[0]),
            onClick = {}
        )

        ActionCircleIcon(
            iconRes = R.drawable.easelive,
            contentDescription = "Multi view",
            modifier = Modifier.focusRequester(iconFocusRequesters[1]),
            onClick = {}
        )

        ActionCircleIcon(
            iconRes = R.drawable.favorites,
            contentDescription = "Watch party",
            modifier = Modifier.focusRequester(iconFocusRequesters[2]),
            onClick = {}
        )
    }
}

@Composable
private fun ActionCircleIcon(
    iconRes: Int,
    contentDescription: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // One focus flag drives tint, background, border and shadow, and it starts unfocused.
    var focused by remember { mutableStateOf(false) }
    val iconTint = if (focused) Color.White else Color.White.copy(alpha = 0.55f)
    val circleBackground = if (focused) Color.White.copy(alpha = 0.25f) else Color.Black.copy(alpha = 0.55f)

    // onFocusChanged sits before focusable so it reports that node's focus state. Padding comes
    // after clickable, so the whole 45dp circle responds to clicks.
    Box(
        modifier = modifier
            .size(45.dp)
            .graphicsLayer {
                // This value is in pixels, not dp, so the shadow's size varies with screen
                // density.
                shadowElevation = if (focused) 22f else 0f
                // Clipping to CircleShape keeps the shadow and content round.
                clip = true
                shape = CircleShape
            }
            .background(circleBackground, CircleShape)
            .border(
                width = if (focused) 1.dp else 0.dp,
                color = if (focused) Color.White else Color.Transparent,
                shape = CircleShape
            )
            .clickable(onClick = onClick)
            .padding(10.dp)
            .onFocusChanged { focused = it.isFocused }
            .focusable(),
        contentAlignment = Alignment.Center
    ) {
        // The 45dp box minus 10dp padding each side leaves 25dp, and the 20dp icon is centred
        // within it.
        Icon(
            painter = painterResource(id = iconRes),
            contentDescription = contentDescription,
            tint = iconTint,
            modifier = Modifier.size(20.dp)
        )
    }
}
