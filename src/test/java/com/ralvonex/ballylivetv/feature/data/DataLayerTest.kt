/*
 * Tests the data layer end to end: each use case runs over its real repository and the app's
 * ApiService against the StubApiServer. Channels wraps that API to cut down or break the channel
 * list, so the same server data also covers fallbacks and failures. Expected values come from the
 * server's fixed catalog.
 */
package com.ralvonex.ballylivetv.feature.data

import com.ralvonex.ballylivetv.TestApi.api
import com.ralvonex.ballylivetv.feature.data.network.ApiService
import com.ralvonex.ballylivetv.feature.data.network.dto.ChannelItemDto
import com.ralvonex.ballylivetv.feature.data.repository.ChannelRepositoryImpl
import com.ralvonex.ballylivetv.feature.data.repository.ContentRepositoryImpl
import com.ralvonex.ballylivetv.feature.data.repository.HomeRepositoryImpl
import com.ralvonex.ballylivetv.feature.data.repository.MilbRepositoryImpl
import com.ralvonex.ballylivetv.feature.data.repository.PlaybackRepositoryImpl
import com.ralvonex.ballylivetv.feature.domain.usecase.GetAllChannelsUseCase
import com.ralvonex.ballylivetv.feature.domain.usecase.GetDefaultChannelUseCase
import com.ralvonex.ballylivetv.feature.domain.usecase.GetHomeSectionsUseCase
import com.ralvonex.ballylivetv.feature.domain.usecase.GetMilbZoneUseCase
import com.ralvonex.ballylivetv.feature.domain.usecase.GetPlaybackUseCase
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.HttpException

class DataLayerTest {

    /** The real API with its channel list cut down (or failing), for answers the catalog can't give. */
    private class Channels(private val pick: (List<ChannelItemDto>) -> List<ChannelItemDto>) : ApiService by api() {
        /**
         * Only getChannels is replaced. Every other call goes to the delegate built when the
         * object was made, while this one asks a fresh api() and filters its answer with pick.
         */
        override suspend fun getChannels(
            limit: Int?, id: String?, uuid: String?, name: String?, isActive: Boolean?,
            platform: String?, hasChat: Boolean?, includeVariants: Boolean?,
        ) = pick(api().getChannels(limit, id, uuid, name, isActive, platform, hasChat, includeVariants))
    }

    /**
     * Returns the use case's Result without unwrapping it, so a test can check failures as well as
     * values.
     */
    private fun defaultChannel(api: ApiService) = runBlocking { GetDefaultChannelUseCase(ChannelRepositoryImpl(api))() }

    @Test
    fun defaultChannelPrefersActiveStadiumThenAnyActiveThenAny() {
        val stadium = defaultChannel(api()).getOrThrow()
        // Comparing id and URL as a pair shows both in one failure message.
        assertEquals(1L to "http://localhost:8080/streams/stadium/index.m3u8", stadium.channelId to stadium.playbackUrl)
        assertEquals("ads-stadium", stadium.adAssetKey)
        // Without channel 1, the active Stadium channel 4 has only a blank URL: the next active one wins.
        assertEquals(2L, defaultChannel(Channels { all -> all.filter { it.id != 1L } }).getOrThrow().channelId)
        // Only an inactive channel plays: its name comes from its metadata title.
        val inactive = defaultChannel(Channels { all -> all.filter { it.id == 3L || it.id == 4L } }).getOrThrow()
        assertEquals(3L to "Classic Games", inactive.channelId to inactive.channelName)
        // With only channels 4 and up there is nothing playable, and the use case reports this as
        // a failed Result holding IllegalStateException rather than throwing.
        val none = defaultChannel(Channels { all -> all.filter { it.id >= 4L } })
        assertTrue(none.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun allChannelsKeepsInactiveAndDropsUnplayable() = runBlocking {
        val channels = GetAllChannelsUseCase(ChannelRepositoryImpl(api()))().getOrThrow()
        // Here inactive channel 3 stays and 4 and 5 go. The home Channels section below does the
        // opposite, listing 1, 2, 4 and 5 without 3.
        assertEquals(listOf(1L, 2L, 3L), channels.map { it.channelId })
        assertEquals("http://localhost:8080/streams/classics/index.m3u8", channels[2].playbackUrl)
    }

    @Test
    fun homeSectionsInOrderWithEmptyOnesDropped() = runBlocking {
        val sections = GetHomeSectionsUseCase(HomeRepositoryImpl(api()))()
        assertEquals(listOf("Watch Now", "Upcoming", "Channels"), sections.map { it.title })
        assertEquals(listOf("p101", "p102"), sections[0].items.map { it.id })
        assertTrue(sections[0].items.all { it.isLive })
        assertEquals(listOf("p103"), sections[1].items.map { it.id })
        assertEquals(listOf("1", "2", "4", "5"), sections[2].items.map { it.id })

        // An empty channel list removes the Channels section instead of leaving it empty, and the
        // other two sections keep their order.
        val noChannels = GetHomeSectionsUseCase(HomeRepositoryImpl(Channels { emptyList() }))()
        assertEquals(listOf("Watch Now", "Upcoming"), noChannels.map { it.title })
    }

    @Test(expected = IOException::class)
    fun oneFailedHomeRequestFailsAll(): Unit = runBlocking {
        // One failing request fails the whole call, and no partial list of sections comes back.
        GetHomeSectionsUseCase(HomeRepositoryImpl(Channels { throw IOException("channels down") }))()
    }

    @Test
    fun milbSections() = runBlocking {
        val sections = GetMilbZoneUseCase(MilbRepositoryImpl(api()))()
        assertEquals(listOf("milb_zone_watch_now", "milb_zone_upcoming"), sections.map { it.id })
        // Watch Now merges both program groups, the p1 ids first and then the p2 ids.
        assertEquals(listOf("p101", "p102", "p201", "p202"), sections[0].items.map { it.id })
        // Upcoming within 24 hours: p205 starts in two days.
        assertEquals(listOf("p103", "p203", "p204"), sections[1].items.map { it.id })
        assertEquals("International League", sections[1].items[1].leagueTag)
    }

    @Test
    fun playbackByExactIdAndAMissAsFailure() = runBlocking {
        // The lookup matches the exact id. Below, p3 is only a prefix of p301 and gives a failed
        // Result.
        val playback = GetPlaybackUseCase(PlaybackRepositoryImpl(api()))("p301").getOrThrow()
        assertEquals("http://localhost:8080/streams/programs/p301/index.m3u8", playback.streamUrl)
        assertEquals("Web Only Special" to true, playback.title to playback.isLive)
        assertTrue(GetPlaybackUseCase(PlaybackRepositoryImpl(api()))("p3").isFailure)
    }

    @Test
    fun detailsAndPlaybackInfoOfAProgram() = runBlocking {
        val repository = ContentRepositoryImpl(api())
        // Unlike the playback use case, the repository throws IllegalStateException for an unknown
        // id instead of returning a failure.
        val details = repository.getDetails("p201")
        assertEquals("Tacoma Rainiers at Reno Aces", details.title)
        assertEquals("Pacific Coast League baseball.", details.description)
        assertEquals("http://localhost:8080/streams/programs/p201/index.m3u8", repository.getPlaybackInfo("p201").streamUrl)
        // A program names its channel as one channel object.
        assertEquals("Sports Central", api().getPrograms(id = "p201").items.single().channel?.name)
        assertTrue(runCatching { repository.getDetails("missing") }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun everyRequestCarriesTheApiKey() = runBlocking {
        // A wrong key is refused with HTTP 401, which Retrofit raises as an HttpException. The
        // right key returns all five channels, more than the three that GetAllChannelsUseCase
        // keeps.
        val refused = runCatching { api(key = "wrong").getChannels() }.exceptionOrNull()
        assertEquals(401, (refused as HttpException).code())
        assertEquals(5, api().getChannels().size)
    }
}
