/*
 * Declares the Retrofit calls to the monitoring server. Each call sends the caller's token as the
 * Authorization header and its ids as query parameters. Each returns an unstarted Call that the
 * caller runs, as the trend pages do with enqueue.
 */
package com.bralalin.solarapp.API

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/** The monitoring server's API; [token] is the bearer credential. */
interface APIclass {
    /**
     * Answered as an untyped JsonObject, so the reader picks fields out by name.
     */
    @GET("general")
    fun allgeneral(
        @Header("Authorization") token: String,
        @Query("plant_id") plantId: String,
        @Query("machine_id") machineId: String
    ): Call<JsonObject>

    /**
     * Gson fills PlantsInfoResponse by field name.
     */
    @GET("plantsinfo")
    fun plantsInfo(
        @Header("Authorization") token: String,
        @Query("plant_id") plantId: String,
        @Query("machine_id") machineId: String
    ): Call<PlantsInfoResponse>

    /** The plant's day of [series] ("load" or "pv"): {"data":[{"time", "value"}, …]}. */
    @GET("trend")
    fun trend(
        @Header("Authorization") token: String,
        @Query("plant_id") plantId: String,
        @Query("series") series: String
    ): Call<JsonObject>
}
