/*
 * Draws one focusable TV side-menu row: an optional focus indicator bar, an icon and an optional
 * one-line label, centered in a full-width 20dp box. A local focus flag, set by onFocusChanged,
 * shows the indicator and picks the icon and label colors, and focus outranks selection. Pressing
 * D-pad center or Enter, or clicking, calls onClick.
 */
package com.ralvonex.ballylivetv.feature.presentation.menu

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text
import com.ralvonex.ballylivetv.ui.theme.BallyMenuTextColor
import com.ralvonex.ballylivetv.ui.theme.RingsideNarrowFontFamily

@Composable
fun FocusableMenuRow(
    title: String,
    iconRes: Int,
    showLabel: Boolean,
    labelAlpha: Float,
    showIndicator: Boolean,
    indicatorColor: Color,
    selected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // Starts false, so a row shows its unfocused colors until it actually gains focus.
    var focused by remember { mutableStateOf(false) }

    val rowH = 20.dp
    val indicatorW = 1.5.dp
    val indicatorH = 12.dp
    val indicatorGap = 6.dp
    val iconSize = 12.dp
    val labelGap = 8.dp

    val expandedContentWidth = 85.dp
    // When collapsed, the content is exactly the 12dp icon, so the icon sits centered in the row.
    // When expanded, it is a fixed 85dp whatever the title length, and long titles are ellipsized.
    val contentWidth = if (showLabel) expandedContentWidth else iconSize

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(rowH)
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            // D-pad center / Enter on key down triggers the click
            .onPreviewKeyEvent { ev ->
                if (ev.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                // Only KeyDown is handled, so one press fires onClick once rather than again on
                // key up. Returning true consumes the key, and every other key passes through.
                when (ev.key) {
                    Key.DirectionCenter, Key.Enter -> { onClick(); true }
                    else -> false
                }
            }
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Row(
            modifier = Modifier
                .requiredWidth(contentWidth),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Unfocused, the bar is hidden with alpha 0 rather than removed. Its 7.5dp of space
            // (1.5dp bar plus 6dp gap) stays in place, so the icon does not shift when focus
            // changes.
            if (showLabel && showIndicator) {
                Box(
                    modifier = Modifier
                        .width(indicatorW)
                        .height(indicatorH)
                        .background(indicatorColor.copy(alpha = if (focused) 1f else 0f))
                )
                Spacer(modifier = Modifier.width(indicatorGap))
            }

            val icon = painterResource(id = iconRes)
            // Focused rows are solid white, and selected but unfocused rows are white at 0.9
            // alpha.
            val tint = when {
                focused -> Color.White
                selected -> Color.White.copy(alpha = 0.9f)
                else -> BallyMenuTextColor
            }

            Icon(
                painter = icon,
                contentDescription = title,
                modifier = Modifier.size(iconSize),
                tint = tint
            )

            if (showLabel) {
                Spacer(modifier = Modifier.width(labelGap))

                // Uses the same rule as the icon tint, so the icon and label always change color
                // together.
                val labelColor = when {
                    focused -> Color.White
                    selected -> Color.White.copy(alpha = 0.9f)
                    else -> BallyMenuTextColor
                }
                Text(
                    text = title,
                    modifier = Modifier.alpha(labelAlpha),
                    color = labelColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    fontFamily = RingsideNarrowFontFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
