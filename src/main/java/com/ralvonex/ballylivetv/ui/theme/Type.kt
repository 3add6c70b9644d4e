/*
 * Wraps the one bundled font resource in a FontFamily for Text composables to use.
 */
package com.ralvonex.ballylivetv.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.ralvonex.ballylivetv.R

val RingsideNarrowFontFamily = FontFamily(Font(R.font.ringside_narrow))
