/*
 * Builds the home screen's sections by fetching live programs, upcoming programs and active
 * channels from ApiService at the same time, mapping each result to content items and dropping
 * empty sections. The three requests run inside coroutineScope, so if any request fails, the
 * others are cancelled and the error reaches the caller.
 */
package com.ralvonex.ballylivetv.feature.data.repository

import com.ralvonex.ballylivetv.feature.data.mapper.ChannelMappers
import com.ralvonex.ballylivetv.feature.data.mapper.ProgramMappers
import com.ralvonex.ballylivetv.feature.data.network.ApiService
import com.ralvonex.ballylivetv.feature.domain.model.HomeSection
import com.ralvonex.ballylivetv.feature.domain.model.HomeSectionType
import com.ralvonex.ballylivetv.feature.domain.repository.HomeRepository
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class HomeRepositoryImpl @Inject constructor(
    private val api: ApiService,
) : HomeRepository {

    override suspend fun getHomeSections(): List<HomeSection> = coroutineScope {
        // Only the two program requests get this page size, so each program section holds at most
        // one page of items; the channel request is not paged.
        val perPage = 50
        val platform = "amazon_firetv"
        val watchNowDeferred = async {
            api.getPrograms(isLive = 1, broadcastType = "linear", platform = platform, perPage = perPage).items
        }
        val upcomingDeferred = async {
            api.getPrograms(isUpcoming = 1, broadcastType = "linear", platform = platform, perPage = perPage).items
        }
        val channelsDeferred = async {
            api.getChannels(isActive = true)
        }

        // The three requests are already running, so awaiting them in this order adds no delay.
        val watchNow = watchNowDeferred.await().map(ProgramMappers::toContentItem)
        val upcoming = upcomingDeferred.await().map(ProgramMappers::toContentItem)
        val channels = channelsDeferred.await().map(ChannelMappers::toContentItem)

        // Sections keep this fixed order after filtering; for example, with no upcoming programs
        // the result is Watch Now followed by Channels.
        val sections = listOf(
            HomeSection(id = "home_watch_now", title = "Watch Now", type = HomeSectionType.HOME_HUB, items = watchNow),
            HomeSection(id = "home_upcoming", title = "Upcoming", type = HomeSectionType.HOME_HUB, items = upcoming),
            HomeSection(id = "home_channels", title = "Channels", type = HomeSectionType.HOME_HUB, items = channels),
        )
        // Sections without items are not shown
        sections.filter { it.items.isNotEmpty() }
    }
}
