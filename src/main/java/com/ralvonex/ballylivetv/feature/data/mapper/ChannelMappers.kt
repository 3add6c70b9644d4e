/*
 * Turns a channel record from the API into a ContentItem, passing its playback field through as
 * is.
 */
package com.ralvonex.ballylivetv.feature.data.mapper

import com.ralvonex.ballylivetv.feature.data.network.dto.ChannelItemDto
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem

/**
 * Example: id 7 with a blank name and no metadata title becomes id "7" and title "Channel 7".
 */
object ChannelMappers {

    /**
     * The title falls back from name to metadata title to "Channel <id>", as the channel
     * repository names its channels.
     */
    fun toContentItem(dto: ChannelItemDto): ContentItem = ContentItem(
        id = dto.id.toString(),
        title = dto.name?.takeIf { it.isNotBlank() }
            ?: dto.metadata?.title?.takeIf { it.isNotBlank() }
            ?: "Channel ${dto.id}",
        subtitle = dto.brandName,
        imageUrl = dto.logoUrl,
        playbackInfo = dto.playback,
    )
}
