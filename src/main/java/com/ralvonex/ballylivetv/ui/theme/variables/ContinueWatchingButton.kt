/*
 * Draws a rounded pill button whose look flips on focus: BallyRed with white text normally, and
 * white with black text while focused. It joins a hand-built focus graph. The caller's
 * focusRequester can move focus onto it, left and down go to fixed targets, and right and up keep
 * the default search.
 */
package com.ralvonex.ballylivetv.ui.theme.variables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ralvonex.ballylivetv.feature.presentation.common.onDpadSelect
import com.ralvonex.ballylivetv.ui.theme.BallyRed
import com.ralvonex.ballylivetv.ui.theme.RingsideNarrowFontFamily

/**
 * A pill button: red, white when focused. Left and down move focus to the given requesters;
 * click or D-pad center / Enter calls [onClicked].
 */
@Composable
fun ContinueWatchingButton(
    title: String,
    focusRequester: FocusRequester,
    leftFocusRequester: FocusRequester,
    downFocusRequester: FocusRequester,
    onClicked: () -> Unit,
) {
    // Local to this button, this mirrors the focus of the Box and decides both the fill and the
    // text colour.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(20.dp)
    // Order matters here. focusRequester, focusProperties and onFocusChanged all sit before
    // focusable so they act on it, and the shaped background sits before padding so the padding is
    // inside the pill.
    Box(
        modifier = Modifier
            .focusRequester(focusRequester)
            .focusProperties {
                left = leftFocusRequester
                down = downFocusRequester
            }
            .onFocusChanged { focused = it.isFocused }
            .focusable()
            .onDpadSelect(onClicked)
            .background(if (focused) Color.White else BallyRed, shape)
            .clickable(onClick = onClicked)
            .padding(horizontal = 18.dp, vertical = 6.dp),
    ) {
        // The text turns black when the fill turns white, which keeps the label readable in both
        // states.
        Text(
            text = title,
            color = if (focused) Color.Black else Color.White,
            fontSize = 13.sp,
            fontFamily = RingsideNarrowFontFamily,
        )
    }
}
