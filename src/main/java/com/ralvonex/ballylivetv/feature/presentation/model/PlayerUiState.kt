/*
 * Immutable player state; defaults give a visible, non-loading player with empty title and url and
 * the menu overlay hidden.
 */
package com.ralvonex.ballylivetv.feature.presentation.model

data class PlayerUiState(
    val isVisible: Boolean = true,
    val loading: Boolean = false,
    val title: String = "",
    val url: String = "",
    val isMenuOverlayVisible: Boolean = false
)
