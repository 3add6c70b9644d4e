/*
 * Places a player view obtained from the controller inside Compose, filling the given modifier's
 * bounds.
 */
package com.ralvonex.ballylivetv.feature.presentation.shell

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.ralvonex.ballylivetv.feature.presentation.player.BackgroundValsaFenController

@Composable
fun BackgroundPlayerLayer(
    modifier: Modifier = Modifier,
    controller: BackgroundValsaFenController,
    license: String
) {
    // The view is detached first because an Android view can have only one parent. The empty
    // update means recompositions leave the view untouched, and the license is read only when the
    // factory runs.
    AndroidView(
        factory = { ctx ->
            controller.detachFromParentIfNeeded()
            controller.getOrCreateView(ctx, license).apply {
                layoutParams = android.view.ViewGroup.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
        },
        modifier = modifier,
        update = { }
    )
}
