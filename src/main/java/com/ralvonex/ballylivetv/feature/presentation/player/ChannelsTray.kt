package com.ralvonex.ballylivetv.feature.presentation.player

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem
import com.ralvonex.ballylivetv.ui.theme.BallyGrey
import com.ralvonex.ballylivetv.ui.theme.RingsideNarrowFontFamily
import kotlinx.coroutines.launch

/**
 * Bottom tray of channel cards.
 *
 * The row height scales with [sizeFactor]; room for the title below each
 * poster is only reserved when [showTitle] is set.
 *
 * Focus model:
 * - When the tray gains focus (e.g. via `requestFocus()` on the
 *   [focusRequester] passed in) → `onTrayFocusChanged(true)` → the tray
 *   scrolls to the LAST focused channel and moves focus onto it.
 * - Left/Right move within the tray (LazyRow default). D-pad up / down /
 *   back are reported through [onMoveUp], [onMoveDown] and [onBack] —
 *   handled via onPreviewKeyEvent so they fire BEFORE LazyRow swallows the D-pad.
 */
@Composable
fun ChannelsTray(
    channels: List<ContentItem>,
    currentlyPlayingId: String?,
    focusRequester: FocusRequester,
    onChannelClick: (ContentItem) -> Unit,
    /** D-pad UP pressed inside the tray. */
    onMoveUp: () -> Unit,
    /** D-pad DOWN pressed inside the tray. */
    onMoveDown: () -> Unit = {},
    /** Back key pressed inside the tray, or system back while the tray is shown. */
    onBack: () -> Unit = {},
    modifier: Modifier = Modifier,
    sizeFactor: Float = 1f,
    showTitle: Boolean = true,
    /** Called on D-pad left/right key presses inside the tray. */
    onActivity: () -> Unit = {},
    /** Reports tray-level focus state to the parent. */
    onTrayFocusChanged: (Boolean) -> Unit = {},
) {
    // Always enabled, so system back is routed to onBack for as long as the tray is in
    // composition.
    BackHandler(enabled = true) { onBack() }

    // 110dp poster scaled by sizeFactor, plus 8dp + scaled 40dp when the title is showing.
    val rowHeight =
        (110.dp * sizeFactor) + (if (showTitle) 8.dp + 40.dp * sizeFactor else 0.dp)
    val rowState = rememberLazyListState()
    // Survive across focus exits so re-entry lands on the user's previous card.
    val lastFocusedIndex = remember { mutableIntStateOf(0) }
    // The requesters are indexed by position and rebuilt whenever the channel count changes, so
    // the list always matches channels in size.
    val itemRequesters = remember(channels.size) {
        List(channels.size) { FocusRequester() }
    }
    val scope = rememberCoroutineScope()

    Column(
        modifier = modifier
            .focusRequester(focusRequester)
            .onFocusChanged { fs ->
                onTrayFocusChanged(fs.hasFocus)
                // With no channels there is nothing to focus, and coerceIn(0, -1) would throw
                // because the range is empty.
                if (fs.hasFocus && channels.isNotEmpty()) {
                    // The list may have shrunk since the last visit. For example, a stored index
                    // of 12 with 5 channels becomes 4.
                    val index = lastFocusedIndex.intValue
                        .coerceIn(0, channels.lastIndex)
                    // scrollToItem suspends, and a focus callback cannot, so the work runs in the
                    // composition's scope.
                    scope.launch {
                        // Scroll first so the target card is composed. An off-screen card has no
                        // focus node for its requester to reach.
                        rowState.scrollToItem(index)
                        itemRequesters[index].requestFocus()
                    }
                }
            }
            .focusable()
            .padding(start = 36.dp, top = 0.dp, end = 24.dp, bottom = 26.dp),
    ) {
        Text(
            text = "CHANNELS",
            color = BallyGrey,
            fontSize = 17.sp,
            fontFamily = RingsideNarrowFontFamily,
            fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.height(10.dp))
        LazyRow(
            state = rowState,
            modifier = Modifier
                .height(rowHeight)
                .focusGroup()
                // previewKeyEvent fires BEFORE children consume the D-pad,
                // so our UP/BACK/DOWN handlers win. Left/Right fall through
                // to the LazyRow so card-to-card cycling still works.
                .onPreviewKeyEvent { keyEvent ->
                    if (keyEvent.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Returning true consumes the key, so LazyRow's default focus search never
                    // moves focus out of the tray on up or down.
                    when (keyEvent.key) {
                        Key.DirectionUp -> { onMoveUp(); true }
                        Key.DirectionDown -> { onMoveDown(); true }
                        Key.Back -> { onBack(); true }
                        // Returning false lets LazyRow still move between cards. onActivity only
                        // observes the press.
                        Key.DirectionLeft,
                        Key.DirectionRight,
                        -> { onActivity(); false }
                        else -> false
                    }
                },
            horizontalArrangement = Arrangement.spacedBy(15.dp),
        ) {
            // Items are keyed by id so each card keeps its state when the list reorders. Duplicate
            // ids make LazyRow throw.
            itemsIndexed(channels, key = { _, c -> c.id }) { idx, channel ->
                ChannelItem(
                    channel = channel,
                    isPlaying = channel.id == currentlyPlayingId,
                    sizeFactor = sizeFactor,
                    showTitle = showTitle,
                    modifier = Modifier
                        .focusRequester(itemRequesters[idx])
                        .onFocusChanged { fs ->
                            if (fs.hasFocus) lastFocusedIndex.intValue = idx
                        },
                    onClick = { onChannelClick(channel) },
                )
            }
        }
    }
}
