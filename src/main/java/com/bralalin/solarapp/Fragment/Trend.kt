/*
 * Sets up a two-page swipeable trend view with a tab bar. onCreateView inflates the layout, looks
 * up its text and list widgets, and builds a pager adapter. It adds two graph fragments, each
 * given the "pv_plant_id" argument. TabLayoutMediator then ties the tab bar to the pager and
 * labels the tabs by position.
 */
package com.bralalin.solarapp.Fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bralalin.solarapp.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

private const val TAG = "Trend"

class Trend : Fragment() {

    /**
     * Nullable, but both are set in onCreateView before the mediator uses them with !!.
     */
    private var tab:TabLayout?=null
    private var viewpager:ViewPager2?=null
    private lateinit var description_text: TextView
    private lateinit var trend_option: TextView
    private lateinit var min_max_bar: TextView
    private lateinit var pv_plant_show: TextView

    private lateinit var device_name: TextView
    private lateinit var select_option: RecyclerView


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        var view1: View=inflater.inflate(R.layout.fragment_trend, container, false)

        description_text = view1.findViewById(R.id.description_text)
        device_name = view1.findViewById(R.id.device_name)
        select_option = view1.findViewById(R.id.select_option)
        trend_option = view1.findViewById(R.id.trend_option)
        min_max_bar = view1.findViewById(R.id.min_max_bar)
      pv_plant_show = view1.findViewById(R.id.pv_plant_show)

        tab = view1.findViewById(R.id.tabLayout)
        viewpager = view1.findViewById(R.id.viewpager)


         // Built with childFragmentManager and this fragment's lifecycle, so the pages are owned
         // by this fragment.
         val viewpagerFragmentAdapter = ViewpagerFragmentAdapter(childFragmentManager,lifecycle)

    // requireArguments throws if the fragment was created without arguments. The order of
    // addFragment calls fixes the positions: this page is 0 and the next is 1.
    viewpagerFragmentAdapter.addFragment(com.bralalin.solarapp.View.TrendGraphActivity(), requireArguments().getString("pv_plant_id"))
      viewpagerFragmentAdapter.addFragment(com.bralalin.solarapp.View.TrendGridGraphActivity(), requireArguments().getString("pv_plant_id"));


    viewpager!!.setAdapter(viewpagerFragmentAdapter)
   // Position 0 is labelled LOAD and position 1 PV; any other position gets no text. attach links
   // tab selection and page swipes.
   TabLayoutMediator(tab!!,viewpager!!,
    TabLayoutMediator.TabConfigurationStrategy { tab, position ->
    when (position) {
        0 -> tab.setText("LOAD")
       1 -> tab.setText("PV")

    }
    }).attach()



        return view1
    }




    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


    }
}
