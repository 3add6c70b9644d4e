/*
 * Lets a composable react to the remote's select button the way it reacts to a click.
 */
package com.ralvonex.ballylivetv.feature.presentation.common

import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type

/** Calls [onClick] on a D-pad center / Enter key down and consumes it; other keys pass on. */
fun Modifier.onDpadSelect(onClick: () -> Unit): Modifier = onPreviewKeyEvent { event ->
    val select = event.type == KeyEventType.KeyDown &&
        (event.key == Key.DirectionCenter || event.key == Key.Enter)
    if (select) onClick()
    // Returning true consumes only the key down; the matching key up is not a select event and
    // passes on.
    select
}
