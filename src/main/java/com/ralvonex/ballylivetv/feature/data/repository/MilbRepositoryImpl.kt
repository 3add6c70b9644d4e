/*
 * Builds the Milb zone home sections by requesting live programs and programs upcoming within 24
 * hours for the amazon_firetv platform, 50 per request. It maps each result to a content item and
 * wraps the two lists in a "Watch Now" section and an "Upcoming" section.
 */
package com.ralvonex.ballylivetv.feature.data.repository

import com.ralvonex.ballylivetv.feature.data.mapper.ProgramMappers
import com.ralvonex.ballylivetv.feature.data.network.ApiService
import com.ralvonex.ballylivetv.feature.domain.model.HomeSection
import com.ralvonex.ballylivetv.feature.domain.model.HomeSectionType
import com.ralvonex.ballylivetv.feature.domain.repository.MilbRepository
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class MilbRepositoryImpl @Inject constructor(
    private val api: ApiService,
) : MilbRepository {

    override suspend fun getMilbZoneSections(): List<HomeSection> = coroutineScope {
        // Both requests are started before either is awaited, so they run concurrently. Because of
        // coroutineScope, a failure in one cancels the other and is rethrown to the caller.
        val watchNowDeferred = async {
            api.getPrograms(
                isLive = 1,
                platform = "amazon_firetv",
                perPage = 50
            ).items
        }

        val upcomingDeferred = async {
            api.getPrograms(
                isUpcoming = 1,
                untilHours = 24,
                platform = "amazon_firetv",
                perPage = 50
            ).items
        }

        val watchNowDtos = watchNowDeferred.await()
        val upcomingDtos = upcomingDeferred.await()

        val watchNow = watchNowDtos.map(ProgramMappers::toContentItem)
        val upcoming = upcomingDtos.map(ProgramMappers::toContentItem)

        // The order is fixed, with Watch Now first and Upcoming second. A section with an empty
        // list is dropped, so the result holds zero, one or two sections.
        buildList {
            add(
                HomeSection(
                    id = "milb_zone_watch_now",
                    title = "Watch Now",
                    type = HomeSectionType.MILB_ZONE,
                    items = watchNow
                )
            )
            add(
                HomeSection(
                    id = "milb_zone_upcoming",
                    title = "Upcoming",
                    type = HomeSectionType.MILB_ZONE,
                    items = upcoming
                )
            )
        }.filter { it.items.isNotEmpty() }
    }

}
