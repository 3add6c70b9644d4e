/*
 * Two rules run in order: the base URL rule sets the API address, then the compose rule starts
 * MainActivity. run() then polls the main looper until the app-name description is gone, collects
 * every text, and draws the decor view to a PNG.
 */
package com.ralvonex.ballylivetv

import android.graphics.Bitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.drawToBitmap
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralvonex.ballylivetv.feature.presentation.navigation.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the program here: the stand-in API server, then MainActivity under Robolectric, its
 * Android host on this machine. After the splash it prints the texts on screen and saves a
 * screenshot to target/screenshots/main.png. Not a test (surefire passes it over unless named):
 * `./start.sh`.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp")
class RunMainActivity {
    /**
     * Order 0 makes this rule run before the compose rule starts the activity, so the property is
     * already set at launch.
     */
    @get:Rule(order = 0) val api = TestApi.baseUrlRule()

    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        // This polls for up to 10 seconds, until no node carries the app name as its content
        // description.
        compose.waitForMain { compose.onAllNodes(hasContentDescription(compose.activity.getString(R.string.app_name))).fetchSemanticsNodes().isEmpty() }
        // The unmerged tree lists each Text node on its own instead of folding it into its parent.
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        println("On screen:\n" + texts.joinToString("\n") { "  $it" })
        File("target/screenshots").mkdirs()
        File("target/screenshots/main.png").outputStream().use {
            // PNG is lossless, so the quality argument of 100 has no effect.
            compose.activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screenshot: target/screenshots/main.png")
    }
}
