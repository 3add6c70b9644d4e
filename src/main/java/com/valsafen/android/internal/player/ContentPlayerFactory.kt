/*
 * Builds content players of one kind. canPlaySource lets a caller choose a factory for a source
 * before calling createPlayer, and contentPlayerType names the kind of player it builds.
 */
package com.valsafen.android.internal.player

import android.content.Context
import com.valsafen.android.api.ValsaFenConfig
import com.valsafen.android.api.source.SourceDescription
import com.valsafen.android.internal.network.NetworkClient
import com.valsafen.android.internal.util.lifecycle.LifecycleManager
import com.valsafen.android.internal.view.ViewsHolder

interface ContentPlayerFactory {
    val contentPlayerType: ContentPlayerType
    fun createPlayer(context: Context, viewsHolder: ViewsHolder, config: ValsaFenConfig, lifecycleManager: LifecycleManager, network: NetworkClient): ContentPlayer

    fun canPlaySource(source: SourceDescription): Boolean
}
