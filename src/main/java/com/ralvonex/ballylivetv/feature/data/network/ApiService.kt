/*
 * Declares the backend's HTTP GET endpoints as suspend functions that Retrofit turns into network
 * calls, which must run inside a coroutine. Each filter is an optional query parameter that
 * defaults to null, and Retrofit leaves null query values out of the URL, so callers pass only the
 * filters they need, by name. Paths start with a slash, so Retrofit resolves them from the host
 * root of the base URL.
 */
package com.ralvonex.ballylivetv.feature.data.network

import com.ralvonex.ballylivetv.feature.data.network.dto.BrandDto
import com.ralvonex.ballylivetv.feature.data.network.dto.ChannelItemDto
import com.ralvonex.ballylivetv.feature.data.network.dto.ProgramsResponseDto
import com.google.gson.JsonElement
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit interface for the backend API endpoints.
 */
interface ApiService {

    /**
     * Returns a bare JSON array of channels; if every argument is left null, the request has no
     * query string.
     */
    @GET("/v1/channels")
    suspend fun getChannels(
        @Query("limit") limit: Int? = null,
        @Query("id") id: String? = null,
        @Query("uuid") uuid: String? = null,
        @Query("name") name: String? = null,
        @Query("is_active") isActive: Boolean? = null,
        @Query("platform") platform: String? = null,
        @Query("has_chat") hasChat: Boolean? = null,
        @Query("include_variants") includeVariants: Boolean? = null,
    ): List<ChannelItemDto>

    /**
     * The four is_* flags are Int rather than Boolean, so they go out as digits such as is_live=1,
     * while is_enhanced and on_channel go out as true or false.
     */
    @GET("/v1/programs")
    suspend fun getPrograms(
        @Query("id") id: String? = null,
        @Query("is_viewable") isViewable: Int? = null,
        @Query("is_airing") isAiring: Int? = null,
        @Query("is_live") isLive: Int? = null,
        @Query("is_upcoming") isUpcoming: Int? = null,
        @Query("until") untilHours: Int? = null,
        @Query("broadcast_type") broadcastType: String? = null,
        @Query("platform") platform: String? = null,
        @Query("start_date") startDate: String? = null,
        @Query("end_date") endDate: String? = null,
        @Query("status") status: String? = null,
        @Query("include_variants") includeVariants: Boolean? = null,
        @Query("channel_uuid") channelUuid: String? = null,
        @Query("brand_id") brandId: String? = null,
        @Query("title") title: String? = null,
        @Query("event_id") eventId: String? = null,
        @Query("asset_id") assetId: String? = null,
        @Query("game_id") gameId: String? = null,
        @Query("team") team: String? = null,
        @Query("home_team") homeTeam: String? = null,
        @Query("away_team") awayTeam: String? = null,
        @Query("level") level: String? = null,
        @Query("league") league: String? = null,
        @Query("division") division: String? = null,
        @Query("venue") venue: String? = null,
        @Query("is_enhanced") isEnhanced: Boolean? = null,
        @Query("on_channel") onChannel: Boolean? = null,
        @Query("per_page") perPage: Int? = null,
        @Query("page") page: String? = null,
    ): ProgramsResponseDto

    /**
     * Follows the getChannels pattern: a JSON array of brands, filtered only by the non-null
     * arguments.
     */
    @GET("/v1/brands")
    suspend fun getBrands(
        @Query("limit") limit: Int? = null,
        @Query("id") id: String? = null,
        @Query("name") name: String? = null,
        @Query("acronym") acronym: String? = null,
    ): List<BrandDto>

    /**
     * type is required and non-null, so it always appears in the query string; the body comes back
     * as an untyped JsonElement tree.
     */
    @GET("/v1/strapi/page")
    suspend fun getStrapiPage(@Query("type") type: String): JsonElement

    /**
     * Retrofit percent-encodes contentType, so a slash in the value does not add a path segment.
     */
    @GET("/v1/strapi/content/{contentType}")
    suspend fun getStrapiContent(
        @Path("contentType") contentType: String,
        @Query("id") id: String? = null,
        @Query("filters[field]") filterField: String? = null,
    ): JsonElement

    /**
     * Both path segments are required, the four query filters are optional, and the result is
     * untyped JSON.
     */
    @GET("/v1/strapi/{contentType}/component/{componentType}")
    suspend fun getStrapiComponent(
        @Path("contentType") contentType: String,
        @Path("componentType") componentType: String,
        @Query("id") id: String? = null,
        @Query("componentId") componentId: String? = null,
        @Query("name") name: String? = null,
        @Query("fieldName") fieldName: String? = null,
    ): JsonElement

    /**
     * Takes no parameters and uses the /internal prefix rather than /v1.
     */
    @GET("/internal/v1/health")
    suspend fun health(): JsonElement
}
