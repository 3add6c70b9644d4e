package com.ralvonex.ballylivetv.feature.domain.model

/**
 * A closed set of two section kinds, so a when over it can be exhaustive.
 */
enum class HomeSectionType {
    HOME_HUB,
    MILB_ZONE
}
