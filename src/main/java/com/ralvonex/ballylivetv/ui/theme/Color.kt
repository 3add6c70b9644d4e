/*
 * Defines the app's shared colour constants; activeColorPlayer reuses BallyRed rather than adding
 * another value.
 */
package com.ralvonex.ballylivetv.ui.theme

import androidx.compose.ui.graphics.Color

val BallyRed = Color(0xFFE4002B)
val BallyGrey = Color(0xFFB3B3B3)
val BallyMenuTextColor = Color(0xFF9E9E9E)
val BallyFocusCardColor = Color(0xFF3A3A3A)

// Player controls: the played part of the slider, the rest of it, and its thumb.
val activeColorPlayer = BallyRed
val ballyInactiveColorPlayer = Color(0x66FFFFFF)
val thumbColorPlayer = Color.White
