/*
 * Builds the single Retrofit ApiService whose every request carries the API key header. Settings
 * are read once from the bundled properties. The key goes into an interceptor, the interceptor
 * into the OkHttp client, and the client and base URL into Retrofit with Gson conversion.
 */
package com.ralvonex.ballylivetv.feature.data.di

import com.ralvonex.ballylivetv.feature.data.network.ApiService
import java.util.Properties
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend's client. Its settings ship with the app in api.properties (base_url, api_key);
 * the system property api.base_url points the base URL elsewhere.
 */
object NetworkModule {

    const val API_KEY_HEADER = "x-api-key"

    /**
     * Loaded once, on first use; use closes the resource stream after loading.
     */
    private val settings: Properties by lazy {
        Properties().apply {
            NetworkModule::class.java.getResourceAsStream("/api.properties")?.use { load(it) }
        }
    }

    /**
     * The system property is checked on each call, ahead of the bundled base_url.
     */
    fun provideBaseUrl(): String =
        System.getProperty("api.base_url") ?: settings.getProperty("base_url")

    fun provideApiKey(): String = settings.getProperty("api_key")

    /**
     * header() replaces any x-api-key value already on the request rather than adding a second
     * one.
     */
    fun provideAuthInterceptor(apiKey: String): Interceptor = Interceptor { chain ->
        chain.proceed(chain.request().newBuilder().header(API_KEY_HEADER, apiKey).build())
    }

    fun provideOkHttpClient(authInterceptor: Interceptor): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(authInterceptor).build()

    fun provideRetrofit(client: OkHttpClient, baseUrl: String): Retrofit =
        Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()

    fun provideApiService(retrofit: Retrofit): ApiService = retrofit.create(ApiService::class.java)
}
