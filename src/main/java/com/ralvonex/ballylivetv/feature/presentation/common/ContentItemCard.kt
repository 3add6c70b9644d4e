/*
 * Draws a focusable TV card for a ContentItem: a fixed 195×110 dp tile, then a dark strip with the
 * title and an optional subtitle. The tile shows a placeholder image, using the channel
 * placeholder when sectionId equals the Channels string resource, plus a LIVE badge for live
 * items. Focus changes set a remembered flag, and that flag switches the tile's red border and
 * focus background. Both a D-pad center or Enter key-down and a click call onClick.
 */
package com.ralvonex.ballylivetv.feature.presentation.common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import com.ralvonex.ballylivetv.R
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import com.ralvonex.ballylivetv.ui.theme.BallyFocusCardColor
import com.ralvonex.ballylivetv.ui.theme.BallyGrey
import com.ralvonex.ballylivetv.ui.theme.BallyRed

@Composable
fun ContentItemCard(
    content: ContentItem,
    sectionId: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Each card instance holds its own flag, and only onFocusChanged writes it; the border and
    // background read it, so a focus change recomposes the highlight.
    val isFocused = remember { mutableStateOf(false) }
    val tileWidth = 195.dp
    val tileHeight = 110.dp

    // Check if this is the Channels section
    val isChannels = sectionId == stringResource(R.string.home_channels)

    // The outer width is the tile width, so the text strip below, which uses fillMaxWidth, is
    // exactly as wide as the tile.
    Column(modifier = modifier.width(tileWidth)) {
        // Order in this chain matters: onFocusChanged comes before focusable so it reports this
        // node's focus, and border and background are drawn behind the Image content.
        Box(
            modifier = Modifier
                .size(tileWidth, tileHeight)
                .onFocusChanged { isFocused.value = it.isFocused }
                .focusable()
                .onPreviewKeyEvent { keyEvent ->
                    if (keyEvent.type == KeyEventType.KeyDown &&
                        (keyEvent.key == Key.DirectionCenter || keyEvent.key == Key.Enter)
                    ) {
                        // Only a key-down of DirectionCenter or Enter triggers the action, so
                        // holding or releasing the key does not fire it again.
                        onClick()
                        // Returning true consumes the key event so later handlers do not process
                        // it.
                        true
                    } else {
                        // Arrow keys, key-ups and all other keys pass through, so D-pad focus
                        // movement between cards keeps working.
                        false
                    }
                }
                .border(
                    width = if (isFocused.value) 3.dp else 0.dp,
                    color = if (isFocused.value) BallyRed else Color.Transparent,
                )
                .background(if (isFocused.value) BallyFocusCardColor else Color.Transparent)
                .clickable { onClick() }
        ) {
            // The image is always a drawable placeholder, never loaded from the item; the title
            // doubles as its accessibility description, and Crop fills the tile without
            // letterboxing.
            Image(
                painter = painterResource(
                    id = if (isChannels) R.drawable.streaming_channel_placeholder
                    else R.drawable.card_placeholder
                ),
                contentDescription = content.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // The outer padding insets the badge 8 dp from the tile's top-left corner, and the
            // padding after background sets the red area around the text.
            if (content.isLive) {
                Box(
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .background(BallyRed)
                        .padding(horizontal = 8.dp, vertical = 4.dp)
                ) {
                    Text(
                        text = stringResource(R.string.live),
                        color = Color.White,
                        style = MaterialTheme.typography.labelMedium
                    )
                }
            }
        }

        // Title + subtitle below the tile, constrained to tile width
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.Black.copy(alpha = 0.35f))
                .padding(horizontal = 8.dp, vertical = 10.dp)
        ) {
            // A long title wraps to two lines at most and ends with an ellipsis.
            Text(
                text = content.title,
                color = Color.White,
                fontSize = 10.sp,
                lineHeight = 20.sp,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            // When subtitle is null, both the 6 dp spacer and the grey line are left out, so the
            // strip shrinks to fit only the title.
            content.subtitle?.let { subtitle ->
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    text = subtitle,
                    color = BallyGrey,
                    fontSize = 8.sp,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
    }
}
