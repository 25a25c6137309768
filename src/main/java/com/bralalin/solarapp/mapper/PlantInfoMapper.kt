/*
 * Maps the plants-info answer into PlantInfoUiModel, with labels taken from string resources. The
 * plant's name and location become one row map, and each inverter becomes a numbered map of model
 * and serial number.
 */
package com.bralalin.solarapp.mapper

import com.bralalin.solarapp.API.PlantsInfoResponse
import com.bralalin.solarapp.Model.PlantInfoUiModel
import com.bralalin.solarapp.R
import com.bralalin.solarapp.ResourceProvider

/**
 * Turns the plants-info answer into labelled rows, in a fixed order. A detail the answer lacks
 * gets no row.
 */
class PlantInfoMapper(private val resourceProvider: ResourceProvider) {
    fun map(response: PlantsInfoResponse) = PlantInfoUiModel(
        plantData = response.plant?.let {
            rows(R.string.plant_name to it.name, R.string.plant_location to it.location)
        },
        machineDataList = response.inverters?.mapIndexed { index, inverter ->
            PlantInfoUiModel.MachineData(
                inverterNumber = index + 1,
                data = rows(R.string.inverter_model to inverter.model, R.string.inverter_serial_number to inverter.serialNumber)
            )
        }
    )

    /**
     * A LinkedHashMap keeps rows in argument order. When both model and serial number are null,
     * the map is empty.
     */
    private fun rows(vararg details: Pair<Int, String?>): Map<String, String> = linkedMapOf<String, String>().apply {
        details.forEach { (label, value) -> if (value != null) put(resourceProvider.getString(label), value) }
    }
}
