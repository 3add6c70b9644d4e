/*
 * Holds the app-wide dependency component, created once on first request and shared by every
 * activity.
 */
package com.ralvonex.ballylivetv

import android.app.Application
import dagger.hilt.internal.GeneratedComponentManager

/** The application: it holds the singleton component that every activity's component comes from. */
class BallyLiveTvApp : Application(), GeneratedComponentManager<Any> {
    /**
     * Built only once, so every caller gets the same singletons.
     */
    private val component by lazy { DaggerBallyLiveTvApp_HiltComponents_SingletonC.create() }

    override fun generatedComponent(): DaggerBallyLiveTvApp_HiltComponents_SingletonC.SingletonCImpl = component
}
