/*
 * Draws a titled row of MiLB Zone cards. Each card tracks its own focus to switch its border and
 * background, and reports a pick through the same onClick whether it comes from a click or D-pad
 * select.
 */
package com.ralvonex.ballylivetv.feature.presentation.milb_zone.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ralvonex.ballylivetv.feature.presentation.common.onDpadSelect
import com.ralvonex.ballylivetv.feature.presentation.milb_zone.MilbZoneItemUi
import com.ralvonex.ballylivetv.ui.theme.BallyFocusCardColor
import com.ralvonex.ballylivetv.ui.theme.BallyGrey
import com.ralvonex.ballylivetv.ui.theme.BallyRed
import com.ralvonex.ballylivetv.ui.theme.RingsideNarrowFontFamily

/**
 * One MiLB Zone tray: its title over a row of focusable cards, each opened by click or
 * D-pad center / Enter.
 */
@Composable
fun MilbZoneTray(
    title: String,
    items: List<MilbZoneItemUi>,
    onItemClick: (MilbZoneItemUi) -> Unit,
) {
    // Spacing mirrors HomeSectionItem: 10dp under the title and 12dp between cards.
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(text = title, color = Color.White, fontSize = 16.sp, fontFamily = RingsideNarrowFontFamily)
        LazyRow(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // Keyed by item id, so ids must be unique within one tray.
            items(items, key = { it.id }) { item ->
                MilbZoneCard(item = item, onClick = { onItemClick(item) })
            }
        }
    }
}

/**
 * Focus drives the look: a 3dp red border and the focus card colour when focused, otherwise no
 * visible border and a 35% black fill.
 */
@Composable
private fun MilbZoneCard(item: MilbZoneItemUi, onClick: () -> Unit) {
    // Held per card by remember, so it resets to false when the card leaves the composition and
    // comes back.
    var focused by remember { mutableStateOf(false) }
    // Modifier order matters. onFocusChanged sits before focusable, so it sees this card's own
    // focus. onDpadSelect consumes the select key down in the preview pass, before the clickable
    // later in the chain sees it.
    Column(
        modifier = Modifier
            .size(width = 195.dp, height = 110.dp)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .onDpadSelect(onClick)
            .border(width = if (focused) 3.dp else 0.dp, color = if (focused) BallyRed else Color.Transparent)
            .background(if (focused) BallyFocusCardColor else Color.Black.copy(alpha = 0.35f))
            .clickable(onClick = onClick)
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Badge and subtitle are drawn only when present; the title always shows, cut to two lines
        // with an ellipsis.
        item.badge?.let { Text(text = it, color = BallyRed, fontSize = 9.sp, maxLines = 1) }
        Text(text = item.title, color = Color.White, fontSize = 12.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        item.subtitle?.let { Text(text = it, color = BallyGrey, fontSize = 9.sp, maxLines = 1) }
    }
}
