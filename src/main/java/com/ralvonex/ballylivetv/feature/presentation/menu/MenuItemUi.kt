/*
 * Pairs a menu entry's title and icon resource with its MenuScreen target.
 */
package com.ralvonex.ballylivetv.feature.presentation.menu

import com.ralvonex.ballylivetv.feature.presentation.home.MenuScreen

internal data class MenuItemUi(
    val title: String,
    val iconRes: Int,
    val screen: MenuScreen
)
