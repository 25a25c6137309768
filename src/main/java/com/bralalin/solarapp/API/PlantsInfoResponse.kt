/*
 * Gson-bound shape of the plantsinfo answer; every field is nullable because Gson leaves keys
 * absent from the JSON as null, and serial_number fills serialNumber.
 */
package com.bralalin.solarapp.API

import com.google.gson.annotations.SerializedName

/** The plants-info answer; a detail the server does not know is left out. */
data class PlantsInfoResponse(val plant: Plant?, val inverters: List<Inverter>?) {
    data class Plant(val name: String?, val location: String?)

    data class Inverter(val model: String?, @SerializedName("serial_number") val serialNumber: String?)
}
