/*
 * Wraps an Abr so that changes also reach the Media3 player: strategy changes are counted as
 * pending track selection mutations, and target buffer changes trigger a preload update.
 */
package com.valsafen.android.internal.abr

import com.valsafen.android.api.abr.Abr
import com.valsafen.android.api.abr.AbrStrategyConfiguration
import com.valsafen.android.internal.player.media3.Media3Player

public class PlayerAbr internal constructor(
    private val player: Media3Player,
    private val abr: Abr
) : Abr {

    override fun getAbrStrategy(): AbrStrategyConfiguration = abr.abrStrategy

    override fun setAbrStrategy(abrStrategyConfiguration: AbrStrategyConfiguration) {
        // The strategy change counts as a pending track selection mutation until it has been applied
        try {
            player.pendingTrackSelectionMutations = player.pendingTrackSelectionMutations + 1
            abr.abrStrategy = abrStrategyConfiguration
        } finally {
            // This runs in finally, so -1 is passed to TrackSelectionMutations.adjust even if
            // setting the strategy throws.
            TrackSelectionMutations.adjust(player, -1, player)
        }
    }

    override fun getTargetBuffer(): Int = abr.targetBuffer

    override fun setTargetBuffer(value: Int) {
        abr.targetBuffer = value
        // The player is notified only after the new value has been stored.
        player.updatePreload()
    }
}
