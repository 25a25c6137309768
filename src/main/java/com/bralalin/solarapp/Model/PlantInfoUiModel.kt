/*
 * Display-ready rows keyed by label; a null field means the answer lacked that part.
 */
package com.bralalin.solarapp.Model

/** Label/value rows for the plant and for each inverter, numbered from 1 in the plant's list. */
data class PlantInfoUiModel(val plantData: Map<String, String>?, val machineDataList: List<MachineData>?) {
    data class MachineData(val inverterNumber: Int, val data: Map<String, String>)
}
