/*
 * Stand-in for the player SDK, which can't be had here (a renderer is not rebuilt): the player's
 * view, which holds its player and draws nothing.
 */
package com.valsafen.android.ui

import android.content.Context
import android.view.View
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.player.Player

class ValsaFenView(context: Context, val config: ValsaFenConfig) : View(context) {
    val player: Player = Player()
}
