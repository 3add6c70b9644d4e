/*
 * Enum naming the two home states, Browse and Player.
 */
package com.ralvonex.ballylivetv.feature.presentation.home

enum class HomeMode { Browse, Player }
