/*
 * The start command, mvn -q test -Dtest=Launch -Dplant_id=P1 -Dmachine_id=M1: starts the stub
 * server and the app and prints what the screen shows on each tab. Phone, which the tests use too,
 * stands in for the phone (Robolectric) and for sign-in, which this app does not hold.
 */
package stubs

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.bralalin.solarapp.R
import com.bralalin.solarapp.Session.Session
import com.bralalin.solarapp.View.LineGraphView
import com.bralalin.solarapp.View.MainActivity
import com.google.android.material.tabs.TabLayout
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

object Phone {
    fun start(apiUrl: String, token: String, plantId: String, machineId: String): MainActivity {
        val context = RuntimeEnvironment.getApplication()
        System.setProperty("solarapp.api_url", apiUrl)
        Session().setUserData(context, JSONObject().put("token", token).toString())
        val intent = Intent(context, MainActivity::class.java).putExtra("plant_id", plantId).putExtra("machine_id", machineId)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** Runs what is posted to the main thread until [done] holds or [millis] pass. */
    fun idle(millis: Long, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }
}

@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() = StubServer().use { server ->
        val activity = Phone.start(server.url, server.token, System.getProperty("plant_id"), System.getProperty("machine_id"))
        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        for (tab in 0 until tabs.tabCount) {
            tabs.getTabAt(tab)!!.select()
            // The summary, the plant info and one request per trend page opened so far.
            Phone.idle(10_000) { server.answered.get() >= 3 + tab }
            Phone.idle(300)
            println("== tab ${tabs.getTabAt(tab)!!.text}")
            show(activity.window.decorView)
        }
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        val children = if (view is ViewGroup) (0 until view.childCount).map { view.getChildAt(it) } else emptyList()
        when {
            view is ProgressBar -> println("(loading)")
            view is CircularProgressBar -> println("ring: ${view.progress}%")
            view is LineGraphView -> println("graph: ${view.points}")
            view is TextView -> if (view.text.isNotEmpty()) println(view.text)
            children.isNotEmpty() && children.all { it is TextView } -> println(children.joinToString(": ") { (it as TextView).text })
            else -> children.forEach { show(it) }
        }
    }
}
