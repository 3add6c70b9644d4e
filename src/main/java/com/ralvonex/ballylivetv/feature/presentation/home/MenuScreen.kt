/*
 * Lists four menu destinations in a fixed order: Search, Home, MILB and LiveTV.
 */
package com.ralvonex.ballylivetv.feature.presentation.home

enum class MenuScreen {
    Search, Home, MILB, LiveTV
}
