/*
 * Draws one tray card from a ContentItem: a fixed placeholder image sized by sizeFactor, a PLAYING
 * badge when isPlaying is true, and an optional title of up to two lines under it. Focus is
 * tracked locally and only changes the look, adding a BallyRed border and a BallyFocusCardColor
 * fill. What choosing the card does is left to onClick.
 */
package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material3.Text
import com.ralvonex.ballylivetv.R
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import com.ralvonex.ballylivetv.feature.presentation.common.onDpadSelect
import com.ralvonex.ballylivetv.ui.theme.BallyFocusCardColor
import com.ralvonex.ballylivetv.ui.theme.BallyRed

/**
 * One channel card of the tray: the channel placeholder art, a PLAYING mark on the channel that
 * plays, and the title below when [showTitle] is set. Click or D-pad center / Enter chooses it.
 */
@Composable
fun ChannelItem(
    channel: ContentItem,
    isPlaying: Boolean,
    sizeFactor: Float,
    showTitle: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Kept per card, this mirrors the focus of the image box below and drives its border and fill.
    var focused by remember { mutableStateOf(false) }
    // All sizes scale by sizeFactor: 0.8 gives a 156 by 88 dp card, and 1.0 gives the full 195 by
    // 110.
    Column(modifier = modifier.width(195.dp * sizeFactor)) {
        // onFocusChanged comes before focusable so that it reports that focusable's state. Without
        // the focusable, the box could not take D-pad focus.
        Box(
            modifier = Modifier
                .size(195.dp * sizeFactor, 110.dp * sizeFactor)
                .onFocusChanged { focused = it.isFocused }
                .focusable()
                .onDpadSelect(onClick)
                .border(width = if (focused) 3.dp else 0.dp, color = if (focused) BallyRed else Color.Transparent)
                .background(if (focused) BallyFocusCardColor else Color.Transparent)
                .clickable(onClick = onClick),
        ) {
            // Crop fills the whole box and trims what overflows. The title is the content
            // description even when showTitle is false, so accessibility services get it when it
            // is not drawn.
            Image(
                painter = painterResource(R.drawable.streaming_channel_placeholder),
                contentDescription = channel.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // Padding before the background leaves an 8 dp margin from the corner, and padding
            // after it gives the text room inside the red.
            if (isPlaying) {
                Text(
                    text = "PLAYING",
                    color = Color.White,
                    fontSize = 10.sp,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp)
                        .background(BallyRed)
                        .padding(horizontal = 6.dp, vertical = 2.dp),
                )
            }
        }
        // The spacer belongs to the title, so without a title the column is exactly as tall as the
        // card box.
        if (showTitle) {
            Spacer(Modifier.height(8.dp))
            // The column width bounds this text, so long titles wrap to two lines and then end in
            // an ellipsis.
            Text(
                text = channel.title,
                color = Color.White,
                fontSize = 12.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
