/*
 * Shows one day of a plant's series as a line graph, with a LineGraphView as the fragment's whole
 * view. Once that view exists, a trend request goes out with the stored session token and the
 * pv_plant_id argument. The values in the answer become the graph's points. Subclasses change only
 * series.
 */
package com.bralalin.solarapp.View

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bralalin.solarapp.API.Connection
import com.bralalin.solarapp.R
import com.bralalin.solarapp.Session.Session
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The LOAD page: the day's load of the plant "pv_plant_id" as a line graph. */
open class TrendGraphActivity : Fragment() {
    /**
     * Sent as the series query; subclasses override it to choose the curve.
     */
    protected open val series = "load"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LineGraphView(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The session string must hold a token key, because JSONObject's get throws when the key
        // is missing.
        val bearertoken = "Bearer " + JSONObject(Session().getUserData(context))["token"]
        val plantId = requireArguments().getString("pv_plant_id")!!
        Connection().connected.trend(bearertoken, plantId, series).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // Retrofit gives a null body for a non-2xx answer such as 401, so the graph is
                // left unchanged. The failure toast is only for calls that got no answer at all.
                val samples = response.body()?.getAsJsonArray("data") ?: return
                (view as LineGraphView).points = samples.map { it.asJsonObject["value"].asFloat }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // The answer can arrive after the fragment is detached. Context is then null and
                // requireContext would throw, so no toast is shown.
                if (context != null) {
                    Toast.makeText(requireContext(), getString(R.string.generic_network_error), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
