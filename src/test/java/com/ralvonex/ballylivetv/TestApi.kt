/*
 * Builds the app's real Retrofit stack through NetworkModule, but aimed at one StubApiServer
 * shared by the whole test JVM. Tests use api() for a fixed key, switchable() for a key that can
 * change between calls, and baseUrlRule to point the activity at the same server.
 */
package com.ralvonex.ballylivetv

import com.ralvonex.ballylivetv.feature.data.di.NetworkModule
import com.ralvonex.ballylivetv.feature.data.di.NetworkModule_ProvideAuthInterceptorFactory
import com.ralvonex.ballylivetv.feature.data.network.ApiService
import android.os.Looper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import androidx.compose.ui.test.junit4.ComposeTestRule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubapi.StubApiServer

/** The stand-in API server, started once for the test JVM, and the app's network stack against it. */
object TestApi {
    /**
     * The server starts on first use and is then shared by every test in the JVM.
     */
    val server: StubApiServer by lazy { StubApiServer.start() }

    /** The API key is put on by the committed interceptor factory. */
    fun api(key: String = StubApiServer.appApiKey()): ApiService = NetworkModule.provideApiService(
        NetworkModule.provideRetrofit(
            NetworkModule.provideOkHttpClient(NetworkModule_ProvideAuthInterceptorFactory.provideAuthInterceptor(key)),
            server.baseUrl(),
        )
    )

    /** Points the app's base URL at the stand-in API before the activity starts. */
    fun baseUrlRule() = object : ExternalResource() {
        override fun before() {
            System.setProperty("api.base_url", server.baseUrl())
        }
    }

    /** The API with the key read on every call, so that a test can make it fail and then answer. */
    fun switchable(key: () -> String): ApiService = Proxy.newProxyInstance(
        ApiService::class.java.classLoader, arrayOf(ApiService::class.java),
    ) { _, method, args ->
        try {
            // A new ApiService is built for each call, so the key lambda is read at call time.
            method.invoke(api(key()), *args)
        } catch (e: InvocationTargetException) {
            // Rethrowing the target lets callers see the real error, such as an HttpException,
            // instead of the reflection wrapper.
            throw e.targetException
        }
    } as ApiService
}

/**
 * Waits for [condition], running the main looper's queue each time: the API's answers reach the
 * view models through it, and after a first test Compose's own wait doesn't run it.
 */
fun ComposeTestRule.waitForMain(condition: () -> Boolean) = waitUntil(10_000) {
    // idle() runs every task already due on the main looper before the condition is checked.
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}
