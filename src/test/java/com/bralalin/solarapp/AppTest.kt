/*
 * Robolectric tests that start MainActivity through Phone against a fresh StubServer over
 * stubs/plants.json. Each pumps the main looper with Phone.idle until the views or the server's
 * answer count reach the expected state. It then checks texts, progress, visibility and toasts.
 * The server is stopped after each test.
 */
package com.bralalin.solarapp

import android.view.View
import android.view.View.GONE
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.bralalin.solarapp.View.LineGraphView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.Phone
import stubs.StubServer

/** The app as a user starts it, against the stub server and stubs/plants.json. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * JUnit builds the class anew for each test, so each test gets its own server on its own port.
     */
    private val server = StubServer()

    @After
    fun stop() = server.close()

    /**
     * Uses the stub's first listed token unless a test passes another. Machine M1 must be among
     * the plant's inverters, or general answers 404.
     */
    private fun start(plantId: String, token: String = server.token) = Phone.start(server.url, token, plantId, "M1")

    /**
     * Collects TextView texts depth first in child order, so the screen can be compared as one
     * list.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun dailySummaryShowsTheDaysEnergies() {
        val activity = start("P1")
        val spinner = activity.findViewById<View>(R.id.progress2)
        Phone.idle(10_000) { spinner.visibility == GONE }
        // Home 19.75 kWh, grid drawn 7.25: 100 * 12.5 / 19.75 = 63.291…
        assertEquals(63.29f, activity.findViewById<CircularProgressBar>(R.id.power_progress).progress, 0.01f)
        // Only the first six texts under scroll_content are compared, in layout order.
        assertEquals(
            listOf("63.3%", "26.75 kWh", "19.75 kWh", "0.75 kWh", "7.25 kWh", "13.5 kWh"),
            texts(activity.findViewById(R.id.scroll_content)).take(6)
        )
    }

    @Test
    fun plantDetailsAndOneCardPerInverter() {
        // Leaving while the server's lock holds back the answers must not crash.
        synchronized(server) {
            start("P1").supportFragmentManager.run { beginTransaction().apply { fragments.forEach { remove(it) } }.commitNow() }
        }
        // Leaving the lock lets the three held-back answers go out. The extra 300 ms lets their
        // callbacks reach the removed fragments.
        Phone.idle(10_000) { server.answered.get() >= 3 }
        Phone.idle(300)

        val activity = start("P1")
        val content = activity.findViewById<ViewGroup>(R.id.scroll_content)
        val container = activity.findViewById<ViewGroup>(R.id.plant_info_container)
        // Inverter cards are expected as the siblings right after plant_info_container; the wait
        // ends when two of them exist.
        val cards = content.indexOfChild(container) + 1
        Phone.idle(10_000) { content.childCount == cards + 2 }
        assertEquals(listOf("Name", "Rooftop Via Roma", "Location", "Bologna"), texts(container))
        // The second inverter has no serial number, so no such row.
        assertEquals(listOf("Inverter 1", "Model", "HY-3600", "Serial number", "SN-0001"), texts(content.getChildAt(cards)))
        assertEquals(listOf("Inverter 2", "Model", "HY-3600"), texts(content.getChildAt(cards + 1)))

        val empty = start("P2").findViewById<View>(R.id.plant_info_container)
        Phone.idle(10_000) { empty.visibility == GONE }
        assertEquals(GONE, empty.visibility)
    }

    @Test
    fun noServerShowsTheErrorAndHidesTheSpinner() {
        // With the server stopped, every call fails to connect. The wait needs two toasts, so more
        // than one failing call has to report.
        server.close()
        val spinner = start("P1").findViewById<View>(R.id.progress2)
        Phone.idle(10_000) { spinner.visibility == GONE && ShadowToast.shownToastCount() >= 2 }
        assertEquals(GONE, spinner.visibility)
        assertEquals("The server could not be reached. Try again later.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun refusedTokenHidesTheSpinnerAndFillsNothing() {
        // The stub answers a token it does not list with 401.
        val activity = start("P1", token = "expired")
        val spinner = activity.findViewById<View>(R.id.progress2)
        // Retrofit routes 401 answers to onResponse, so no toast is expected. The extra 300 ms
        // lets any late callback run before checking that nothing was filled.
        Phone.idle(10_000) { server.answered.get() >= 3 && spinner.visibility == GONE }
        Phone.idle(300)
        assertEquals(GONE, spinner.visibility)
        assertEquals(listOf("", "", "", "", "", ""), texts(activity.findViewById(R.id.scroll_content)))
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun trendTabsDrawTheLoadAndPvSamples() {
        val activity = start("P1")
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("LOAD", "PV"), (0..1).map { tabs.getTabAt(it)!!.text })
        val pages = activity.findViewById<ViewPager2>(R.id.viewpager).getChildAt(0) as RecyclerView
        // Expected samples come from the same data file the server reads, so edits to that file
        // need no test change.
        val samples = JsonParser().parse(File("stubs/plants.json").readText())
            .asJsonObject["plants"].asJsonObject["P1"].asJsonObject["samples"].asJsonObject
        for ((page, series) in listOf("load", "pv").withIndex()) {
            tabs.getTabAt(page)!!.select()
            // Looked up again on each poll, since the page's view exists only after the pager
            // binds it.
            fun graph() = (pages.findViewHolderForAdapterPosition(page)?.itemView as ViewGroup?)?.getChildAt(0) as LineGraphView?
            Phone.idle(10_000) { graph()?.points?.isNotEmpty() == true }
            assertEquals(samples[series].asJsonArray.map { it.asFloat }, graph()!!.points)
        }
    }
}
