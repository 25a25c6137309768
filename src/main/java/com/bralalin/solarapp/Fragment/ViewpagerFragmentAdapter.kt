/*
 * Gives ViewPager2 a fixed list of ready fragments: addFragment stamps each with a pv_plant_id
 * bundle and appends it, and the pager then reads the count and each page by position from that
 * list.
 */
package com.bralalin.solarapp.Fragment

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/** ViewPager2 pages in the order they were added, each given the argument "pv_plant_id". */
class ViewpagerFragmentAdapter(fm: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fm, lifecycle) {
    private val fragments = ArrayList<Fragment>()

    fun addFragment(fragment: Fragment, pvPlantId: String?) {
        // Replaces any arguments the fragment already had; a null id is stored as null.
        fragment.arguments = bundleOf("pv_plant_id" to pvPlantId)
        fragments.add(fragment)
    }

    override fun getItemCount() = fragments.size

    override fun createFragment(position: Int) = fragments[position]
}
