/*
 * Background autoplay snapshot: loading and playing flags, error text and channel playback info.
 */
package com.ralvonex.ballylivetv.feature.presentation.shell

import com.ralvonex.ballylivetv.feature.domain.model.ChannelPlaybackInfo

data class AutoplayState(
    val isLoading: Boolean = false,
    val isPlaying: Boolean = false,
    val error: String? = null,
    val channel: ChannelPlaybackInfo? = null
)
