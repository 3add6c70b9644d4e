/*
 * Lists the hubs the shell can select; Home is UiState's default.
 */
package com.ralvonex.ballylivetv.feature.presentation.shell

enum class HubScreen {
    Home,
    Search,
    MILB,
    LiveTV
}
