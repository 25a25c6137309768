/*
 * On first creation adds Info to info_frame and Trend to trend_frame, passing the plant_id extra
 * to Trend as its pv_plant_id argument.
 */
package com.bralalin.solarapp.View

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import com.bralalin.solarapp.Fragment.Info
import com.bralalin.solarapp.Fragment.Trend
import com.bralalin.solarapp.R

/** Info above Trend, for the extras plant_id and machine_id. */
class MainActivity : FragmentActivity(R.layout.activity_main) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragments it held, so adding them
        // again would duplicate them.
        if (savedInstanceState == null) {
            val trend = Trend().apply { arguments = bundleOf("pv_plant_id" to intent.getStringExtra("plant_id")) }
            supportFragmentManager.beginTransaction().add(R.id.info_frame, Info()).add(R.id.trend_frame, trend).commit()
        }
    }
}
