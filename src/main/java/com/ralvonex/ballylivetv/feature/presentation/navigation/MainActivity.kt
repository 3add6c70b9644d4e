/*
 * Starts the app's UI: it obtains its activity component from the application, runs injection
 * before super.onCreate, then sets the Compose content to the navigation graph.
 */
package com.ralvonex.ballylivetv.feature.presentation.navigation

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import com.ralvonex.ballylivetv.BallyLiveTvApp
import dagger.hilt.internal.GeneratedComponentManager

/**
 * The launcher activity: it shows the navigation graph. Its component answers Hilt's entry
 * points, so hiltViewModel() works in every destination.
 */
class MainActivity : ComponentActivity(), GeneratedComponentManager<Any> {
    /**
     * Lazy, so there is one ActivityCImpl per activity instance, made on first use; a recreated
     * activity gets a new one over the same singletons.
     */
    private val component by lazy { (application as BallyLiveTvApp).generatedComponent().activityComponent(this) }

    override fun generatedComponent(): Any = component

    override fun onCreate(savedInstanceState: Bundle?) {
        (generatedComponent() as MainActivity_GeneratedInjector).injectMainActivity(this)
        // Injection comes first, so anything created or restored inside super.onCreate already
        // finds the injected members.
        super.onCreate(savedInstanceState)
        // Text that sets no colour of its own reads white on the dark screens.
        setContent {
            CompositionLocalProvider(LocalContentColor provides Color.White) {
                FireTvNavGraph()
            }
        }
    }
}
