/*
 * Groups a list of ContentItem under one titled section whose kind comes from HomeSectionType.
 */
package com.ralvonex.ballylivetv.feature.domain.model

data class HomeSection(
    val id: String,
    val title: String,
    val type: HomeSectionType,
    val items: List<ContentItem>
)
