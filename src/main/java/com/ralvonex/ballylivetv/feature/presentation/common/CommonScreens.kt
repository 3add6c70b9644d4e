/*
 * Full-screen building blocks shared by the hubs: a splash logo, a title-only placeholder and a
 * text scrim that dims what lies beneath it.
 */
package com.ralvonex.ballylivetv.feature.presentation.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import com.ralvonex.ballylivetv.R
import com.ralvonex.ballylivetv.ui.theme.RingsideNarrowFontFamily

/** The logo on black, over everything while Home loads. */
@Composable
fun SplashScreen() {
    // Opaque black fills the screen, so nothing behind shows while the logo is up.
    Box(modifier = Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        // The app name serves as the content description, so accessibility services announce the
        // app rather than an unnamed image.
        Image(
            painter = painterResource(R.drawable.bally_sports_live_splash_logo),
            contentDescription = stringResource(R.string.app_name),
            modifier = Modifier.size(width = 240.dp, height = 75.dp),
        )
    }
}

/** A hub that shows only its title. */
@Composable
fun SimpleTitleScreen(title: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Uses the same narrow font as the Home and MiLB Zone row titles.
        Text(text = title, color = Color.White, fontSize = 32.sp, fontFamily = RingsideNarrowFontFamily)
    }
}

/** A line of text centred on a dark scrim over the whole screen. */
@Composable
fun FullscreenScrimText(text: String) {
    // Black at 60% alpha keeps the screen beneath faintly visible; fillMaxSize makes the scrim
    // cover its whole parent.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.6f)),
        contentAlignment = Alignment.Center,
    ) {
        // The white is fixed here and does not depend on LocalContentColor.
        Text(text = text, color = Color.White)
    }
}
