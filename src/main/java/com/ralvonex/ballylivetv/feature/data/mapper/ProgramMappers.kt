/*
 * Turns a program from the API into a ContentItem, tagged with its home team's league when MiLB
 * data is present.
 */
package com.ralvonex.ballylivetv.feature.data.mapper

import com.ralvonex.ballylivetv.feature.data.network.dto.ProgramItemDto
import com.ralvonex.ballylivetv.feature.domain.model.ContentItem

/**
 * A null isAiring counts as not live; a missing milb, homeTeam or league leaves leagueTag null.
 */
object ProgramMappers {

    /**
     * The subtitle is the raw start timestamp; a program is live while it is airing.
     */
    fun toContentItem(dto: ProgramItemDto): ContentItem = ContentItem(
        id = dto.id,
        title = dto.title.orEmpty(),
        subtitle = dto.startTimestamp,
        imageUrl = dto.imageUrl,
        playbackInfo = dto.playback,
        isLive = dto.isAiring == true,
        leagueTag = dto.milb?.homeTeam?.league?.name,
    )
}
