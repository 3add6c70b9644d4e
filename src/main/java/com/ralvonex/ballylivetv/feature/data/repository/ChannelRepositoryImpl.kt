/*
 * Turns channel records from the API into ChannelPlaybackInfo values. ChannelRepositoryImpl
 * fetches the full channel list each time it is called. It then either picks one default channel
 * or maps every channel. Both paths use toPlaybackInfoOrNull, which relies on pickPlayablePlatform
 * to find a non-blank stream URL, so any channel without one is skipped.
 */
package com.ralvonex.ballylivetv.feature.data.repository

import com.ralvonex.ballylivetv.feature.data.network.ApiService
import com.ralvonex.ballylivetv.feature.data.network.dto.ChannelItemDto
import com.ralvonex.ballylivetv.feature.data.network.dto.PlatformPlaybackDto
import com.ralvonex.ballylivetv.feature.domain.model.ChannelPlaybackInfo
import com.ralvonex.ballylivetv.feature.domain.repository.ChannelRepository
import javax.inject.Inject

class ChannelRepositoryImpl @Inject constructor(
    private val api: ApiService,
) : ChannelRepository {

    override suspend fun getDefaultChannelForNonAuth(): ChannelPlaybackInfo {
        val channels = api.getChannels()
        // A null isActive counts as inactive.
        val activeChannels = channels.filter { it.isActive == true }

        // Prefer an active channel with a Stadium brand name first.
        val preferredStadium = activeChannels.firstNotNullOfOrNull { dto ->
            val brand = dto.brandName ?: ""
            // A null brand becomes "" and so never matches. A Stadium channel with no playable URL
            // yields null, and the search moves on to the next one.
            if (!brand.equals("Stadium", ignoreCase = true)) null else dto.toPlaybackInfoOrNull()
        }
        if (preferredStadium != null) return preferredStadium

        // Fallback: any active channel with a playable URL.
        val anyWithUrl = activeChannels.firstNotNullOfOrNull { dto -> dto.toPlaybackInfoOrNull() }
        if (anyWithUrl != null) return anyWithUrl

        // Last fallback: any channel with a playable URL.
        return channels.firstNotNullOfOrNull { dto -> dto.toPlaybackInfoOrNull() }
            ?: error("No playable channels found (all playback URLs empty).")
    }

    override suspend fun getAllChannels(): List<ChannelPlaybackInfo> {
        // Unplayable channels are dropped silently, so this can return an empty list, unlike the
        // default lookup, which throws.
        return api.getChannels()
            .mapNotNull { it.toPlaybackInfoOrNull() }
    }
}

internal fun ChannelItemDto.toPlaybackInfoOrNull(): ChannelPlaybackInfo? {
    val platforms = playback?.platforms ?: return null
    // Null when no platform has a non-blank defaultAbr.
    val (url, adKeyRaw) = pickPlayablePlatform(platforms) ?: return null

    val finalName =
        when {
            // Blank names fall through to a non-blank metadata title, then to "Channel <id>".
            !name.isNullOrBlank() -> name
            !metadata?.title.isNullOrBlank() -> metadata?.title!!
            else -> "Channel $id"
        }

    return ChannelPlaybackInfo(
        channelId = id,
        channelName = finalName,
        brandName = brandName,
        playbackUrl = url,
        adAssetKey = adKeyRaw,
    )
}

private fun pickPlayablePlatform(platforms: Map<String, PlatformPlaybackDto>): Pair<String, String?>? {
    val order =
        listOf(
            "amazon_firetv",
            "connected_tv",
            "android",
            "google_tv",
            "roku",
            "web",
            "ios",
            "html5",
            "xbox",
            "playstation",
            "chromecast",
            "apple_tv",
            "vizio",
        )

    // Values are trimmed, so whitespace-only values count as missing. The ad key always comes from
    // the same platform as the URL and may be null.
    fun validUrl(p: PlatformPlaybackDto?): String? = p?.defaultAbr?.trim()?.takeIf { it.isNotEmpty() }
    fun validAdKey(p: PlatformPlaybackDto?): String? = p?.adAssetKey?.trim()?.takeIf { it.isNotEmpty() }

    // 1) Preferred order
    for (key in order) {
        val p = platforms[key]
        // A listed key with a blank URL is skipped rather than ending the search. For example, if
        // amazon_firetv is blank and android has a URL, android is returned.
        val url = validUrl(p) ?: continue
        return url to validAdKey(p)
    }
    
    // 2) Fallback: any platform with a valid non-empty defaultAbr (regardless of key naming)
    for ((_, p) in platforms) {
        // This pass reaches keys missing from the list, in the map's own iteration order.
        val url = validUrl(p) ?: continue
        return url to validAdKey(p)
    }

    return null
}
