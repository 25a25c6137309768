/*
 * Shows one plant's daily energy summary and its plant and inverter details in two views filled
 * from two server calls. onCreateView takes plant_id and machine_id from the host activity's
 * intent and builds the mapper. onViewCreated then calls loadData, which shows a spinner, builds a
 * bearer token from the session's JSON, and queues the summary request. It then queues the
 * plant-info request through loadPlantInfo, so both are in flight at once. The summary callback
 * fills the text views and the progress ring. PlantInfoCallback maps its response and renderInfo
 * appends label/value rows. The plant_id and machine_id fields must be set in onCreateView before
 * loadData reads them.
 */
package com.bralalin.solarapp.Fragment

import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.bralalin.solarapp.API.APIclass
import com.bralalin.solarapp.API.Connection
import com.bralalin.solarapp.API.PlantsInfoResponse
import com.bralalin.solarapp.Model.PlantInfoUiModel
import com.bralalin.solarapp.R
import com.bralalin.solarapp.ResourceProvider
import com.bralalin.solarapp.ResourceProviderImpl
import com.bralalin.solarapp.Session.Session
import com.bralalin.solarapp.mapper.PlantInfoMapper
import com.google.gson.JsonObject
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import java.math.RoundingMode
import java.text.DecimalFormat
import kotlin.math.abs
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Log tag used by PlantInfoCallback when it logs the plant-info response body.
 */
private const val TAG = "InfoFragmant"

class Info : Fragment() {
    /**
     * Set from the "machine_id" intent extra in onCreateView and sent with both server requests.
     */
    lateinit var machineId: String
    /**
     * Java callers see this setter as setId; Kotlin code uses the property name plantId.
     */
    @set:JvmName("setId")
    lateinit var plantId: String
    /**
     * Created in onCreateView and used only by PlantInfoCallback to turn a PlantsInfoResponse into
     * a PlantInfoUiModel.
     */
    private lateinit var plantInfoMapper: PlantInfoMapper

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val resourceProvider: ResourceProvider = ResourceProviderImpl(requireContext())
        plantInfoMapper = PlantInfoMapper(resourceProvider)
        // hasExtra gives null only when there is no activity or intent. loadData reads plantId and
        // machineId later, so both lateinit fields must be assigned here or that read throws.
        var hasExtra: Boolean? = activity?.intent?.hasExtra("plant_id")
        if (hasExtra != null) {
            // The chain of !! throws if the intent has no extras bundle or the bundle has no
            // "plant_id" string.
            plantId = activity!!.intent.extras!!.getString("plant_id")!!
        }
        hasExtra = activity?.intent?.hasExtra("machine_id")
        if (hasExtra != null) {
            machineId = activity!!.intent.extras!!.getString("machine_id")!!
        }

        // The view is inflated with attachToRoot false because the fragment manager attaches it to
        // the container.
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    var anim: ObjectAnimator = ObjectAnimator()
    var anim1: ObjectAnimator = ObjectAnimator()

    /**
     * Cancels each countdown timer that was set, before super.onDestroy. This stops ticks after
     * the fragment is gone.
     */
    override fun onDestroy() {

        if (obj3 != null) {

            obj3!!.cancel()
        }

        if (obj3_home != null) {

            obj3_home!!.cancel()
        }
        if (obj3_batt != null) {

            obj3_batt!!.cancel()
        }
        if (obj3_grid != null) {

            obj3_grid!!.cancel()
        }
        if (obj2 != null) {

            obj2!!.cancel()
        }

        if (obj2_home != null) {

            obj2_home!!.cancel()
        }
        if (obj2_batt != null) {

            obj2_batt!!.cancel()
        }
        if (obj2_grid != null) {

            obj2_grid!!.cancel()
        }

        super.onDestroy()

    }
    /**
     * These timers are nullable; onDestroy cancels whichever ones hold a value.
     */
    var obj3: CountDownTimer? = null
    var obj2: CountDownTimer? = null

    var obj3_home: CountDownTimer? = null
    var obj2_home: CountDownTimer? = null
    var obj3_batt: CountDownTimer? = null
    var obj2_batt: CountDownTimer? = null
    var obj3_grid: CountDownTimer? = null
    var obj2_grid: CountDownTimer? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val layoutInflater: LayoutInflater = LayoutInflater.from(view.context)
        // loadData runs here rather than in onCreateView because it looks up widgets through
        // requireView.
        loadData(layoutInflater)

    }

    private fun loadData(layoutInflater: LayoutInflater) {
        val progress2: ProgressBar = requireView().findViewById(R.id.progress2)
        progress2.visibility = View.VISIBLE
        // The same API service object is passed to loadPlantInfo, so both requests use one
        // connection setup.
        val data = Connection().connected
        val userData = Session().getUserData(context)
        val jsonObject = JSONObject(userData)
        // JSONObject.get throws JSONException when the session JSON has no "token" key, so
        // loadData stops before any request is queued.
        val bearertoken = "Bearer " + jsonObject["token"]
        val summaryCall: Call<JsonObject> = data.allgeneral(bearertoken, plantId, machineId)

        // Retrofit runs this callback on the Android main thread, so widgets can be touched
        // directly.
        summaryCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                try {
                    // A null body or a body with no "data" object skips all updates, but the
                    // spinner is still hidden below.
                    val data = response.body()?.get("data")?.asJsonObject

                    Log.e("macro", "" + response.body())
                    if (data != null) {
                        // Pattern "#.##" with CEILING keeps up to two decimals and rounds up. For
                        // example, 12.341 becomes "12.35" and 5.0 becomes "5".
                        val df = DecimalFormat("#.##")
                        df.roundingMode = RoundingMode.CEILING

                        val circularProgressBar: CircularProgressBar =
                            requireView().findViewById(R.id.power_progress);
                        // A missing key or a non-numeric value throws here; the catch below logs
                        // it and the later fields are left as they were.
                        val self_sufficiency =
                            data["daily_data"].asJsonObject["self_sufficiency"].asDouble

                        // The ring receives the raw percentage, while the text below shows the
                        // rounded-up form.
                        circularProgressBar.progress = self_sufficiency.toFloat()
                        val power_sufficiency_text = df.format(self_sufficiency) + "%"

                        setImagePercentage(self_sufficiency)
                        val power_sufficiency: TextView =
                            requireView().findViewById(R.id.power_sufficiency)
                        power_sufficiency.text = power_sufficiency_text

                        val power_battery_currency =
                            df.format(abs(data["powerbatt"].asDouble)) + " kW"
                        val unit = getString(R.string.unit_kwh)
                        val total_power_value =
                             data["daily_data"].asJsonObject["energy_powerbatt"].asDouble
                        // abs shows the battery energy as a magnitude, so -3.456 is shown as
                        // "3.46" followed by the unit_kwh string.
                        val total_power = df.format(abs(total_power_value))+" "+unit

                        val power_bat: TextView =
                            requireView().findViewById(R.id.power_bat_general_daily)
                        power_bat.setText(total_power)
                        val power_grid_currency = df.format(abs(data["powergrid"].asDouble)) +
                                " kW"

                        val total_power_grid_value =
                            data["daily_data"].asJsonObject["energy_grid_consumed"].asDouble
                        val total_power_grid = df.format(abs(total_power_grid_value))+" "+unit
                        val power_grid: TextView =
                            requireView().findViewById(R.id.power_grid_general_daily)
                        power_grid.setText(total_power_grid)
                        val total_power_grid1: TextView =
                            requireView().findViewById(R.id.power_grid_general_daily_1)
                        val total_power_grid1v=data["daily_data"].asJsonObject["energy_powergrid"].asDouble
                        total_power_grid1.text =df.format(abs(total_power_grid1v))+" "+unit

                        val power_pv: TextView =
                            requireView().findViewById(R.id.power_pv_general_daily)
                        val pv_power=data["daily_data"].asJsonObject["energy_pv"].asDouble
                        // Unlike the battery and grid values, PV energy is formatted without abs,
                        // so a negative value keeps its sign.
                        power_pv.text = df.format(pv_power)+" "+unit

                        val total_power_home_value =
                            data["daily_data"].asJsonObject["energy_powerhouse"].asDouble
                        // Home energy is also formatted without abs.
                        val total_power_home = df.format(total_power_home_value)+" "+unit

                        val power_home: TextView =
                            requireView().findViewById(R.id.power_home_general_daily)
                        power_home.setText(total_power_home)

                    }

                } catch (e: Exception) {
                    // Any exception in the block ends up here, including a missing JSON field or
                    // requireView after the view is gone. It is only logged.
                    Log.e("error", ""+e)
                }
                // A null context means the fragment is detached; requireView would then throw, so
                // the spinner step is skipped.
                if (context!=null) {
                    val progress2: ProgressBar = requireView().findViewById(R.id.progress2)
                    progress2.visibility = View.GONE
                }
            }

            // Called when the request never produced an HTTP response, for example on a network
            // error.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Log.e("error", t.toString(), t)

                if (context!=null) {
                    Toast.makeText(requireContext(), getString(R.string.generic_network_error), Toast.LENGTH_SHORT).show()
                    val progress2: ProgressBar = requireView().findViewById(R.id.progress2)
                    progress2.visibility = View.GONE
                }
            }
        })

        // Queued right after the summary call without waiting for it, so the two responses may
        // arrive in either order.
        loadPlantInfo(data,jsonObject,layoutInflater)
    }

    private fun loadPlantInfo(data: APIclass, jsonObject: JSONObject, layoutInflater: LayoutInflater) {
        // The bearer token is rebuilt from the same session JSON that loadData parsed.
        val bearertoken = "Bearer " + jsonObject["token"]
        val plantsInfo: Call<PlantsInfoResponse> = data.plantsInfo(bearertoken,plantId,machineId)

        plantsInfo.enqueue(PlantInfoCallback(layoutInflater))
    }

    /**
     * Fills plant_info_container with one row per plant entry and appends one card per inverter to
     * scroll_content.
     */
    private fun renderInfo(plantInfoUiModel: PlantInfoUiModel?, layoutInflater: LayoutInflater) {
        requireView().findViewById<LinearLayout>(R.id.plant_info_container)?.apply {
            // The container is hidden only when the model exists and plantData is an empty map. A
            // null model or null plantData leaves it visible.
            isVisible = !(plantInfoUiModel != null && plantInfoUiModel.plantData?.isEmpty() == true)
        }
        // Rows are added in the map's iteration order, each inflated against the container for its
        // layout params.
        plantInfoUiModel?.plantData?.let { plantData ->
            plantData.entries.forEach { dataEntry ->
                requireView().findViewById<LinearLayout>(R.id.plant_info_container).addView(
                    buildInfoItemSectionView(
                        dataEntry = dataEntry,
                        inflater = layoutInflater,
                        container = requireView().findViewById(R.id.plant_info_container)
                    )
                )
            }
        }
        // Each machine becomes a card with an inverter-number header and its own label/value rows,
        // appended to scroll_content.
        plantInfoUiModel?.machineDataList?.forEach { machine ->
            val inverterInfoItemView =
                layoutInflater.inflate(R.layout.item_info_machine_layout, requireView().findViewById(
                    R.id.scroll_content), false)

            inverterInfoItemView.findViewById<TextView>(R.id.machine_inverter_number).apply {
                text = getString(R.string.inverter_number, machine.inverterNumber)
            }

            val machineInfoContainer = inverterInfoItemView.findViewById<ViewGroup>(R.id.machine_info_container)
            machine.data.entries.forEach { machineInfo ->
                machineInfoContainer.addView(
                    buildInfoItemSectionView(
                        dataEntry = machineInfo,
                        inflater = layoutInflater,
                        container = machineInfoContainer
                    )
                )
            }

            requireView().findViewById<LinearLayout>(R.id.scroll_content).addView(inverterInfoItemView)
        }
    }

    /**
     * Inflates one label/value row; the map key becomes the label and the map value the shown
     * value.
     */
    private fun buildInfoItemSectionView(
        dataEntry: Map.Entry<String, String>,
        inflater: LayoutInflater,
        container: ViewGroup
    ): View {
        val itemView = inflater.inflate(R.layout.info_item_layout, container, false)
        itemView.findViewById<TextView>(R.id.info_item_label).text = dataEntry.key
        itemView.findViewById<TextView>(R.id.info_item_value).text = dataEntry.value
        return itemView
    }

    private fun setImagePercentage(percentage: Double) {
        // For example, 73.9 becomes 73 * 21 / 100 = 15, and 100 gives 21. Values below 5 give 0,
        // so the loop does not run.
        val value = (percentage.toInt() * 21) / 100
        for (i in 1..value) {
            setSelected(i)
        }
    }

    private fun setSelected(i: Int) {
    }

    /**
     * Declared as an inner class so it can reach plantInfoMapper, view and context of the
     * enclosing fragment.
     */
    private inner class PlantInfoCallback(private val inflater: LayoutInflater) : Callback<PlantsInfoResponse> {
        override fun onResponse(call: Call<PlantsInfoResponse>, response: Response<PlantsInfoResponse>) {
            val plantsInfoResponse = response.body()
            Log.d(TAG, "plantsInfoResponse=$plantsInfoResponse")
            // A null body gives a null model; renderInfo then adds nothing and leaves the
            // container visible.
            val mappedResponse = plantsInfoResponse?.let { plantInfoMapper.map(it) }
            // Skips rendering once the fragment's view is destroyed, because renderInfo calls
            // requireView.
            if (view != null) renderInfo(mappedResponse, inflater)
        }

        override fun onFailure(call: Call<PlantsInfoResponse>, t: Throwable) {
            // The toast is shown only while the fragment is still attached, since requireContext
            // would throw otherwise.
            if (context != null) {
                Toast.makeText(requireContext(), getString(R.string.generic_network_error), Toast.LENGTH_SHORT).show()
            }
        }

    }
}
