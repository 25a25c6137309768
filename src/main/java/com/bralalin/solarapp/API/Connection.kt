/*
 * Builds a Retrofit client of APIclass with Gson conversion, and posts its callbacks to the main
 * looper so they may touch views. The base URL is read from the system property each time a
 * Connection is constructed, so the property must be set before that.
 */
package com.bralalin.solarapp.API

import android.os.Handler
import android.os.Looper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The API client for the server at the setting solarapp.api_url; callbacks run on the main thread. */
class Connection {
    val connected: APIclass = Retrofit.Builder()
        .baseUrl(System.getProperty("solarapp.api_url", "http://localhost:8080/"))
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(APIclass::class.java)
}
