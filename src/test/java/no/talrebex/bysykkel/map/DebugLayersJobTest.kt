/*
 * Runs the main screen as a super user: the seed user's superpowers flag is set in the backend
 * data before the screen opens. The test checks that the end drawer is unlocked, flips the debug
 * switches and counts the map's fill annotations after each flip. Last, it reads the unlock
 * diagnostics shown for a tapped station.
 */
package no.talrebex.bysykkel.map

import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.mapbox.mapboxsdk.plugins.annotation.FillManager
import no.talrebex.bysykkel.trondheim.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J22: a super user's drawer switches show unlock areas, the city limits and unlock diagnostics. */
class DebugLayersJobTest : MapScreenTest() {

    /**
     * Collects the fills of every FillManager on the map, so the counts below cover all the layers
     * together.
     */
    private fun fills() = map.annotationManagers.filterIsInstance<FillManager>().flatMap { it.annotationList }

    @Test
    fun debugMapLayersForSuperUsers() {
        backend.state.data.getAsJsonArray("users")[0].asJsonObject.addProperty("superpowers", true)
        grantLocationPermission()
        openMainScreen()
        moveUserTo(TORVET)
        val drawer = view<View>(R.id.content_frame).parent as DrawerLayout
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.END))

        view<View>(R.id.switch_station_polygons).performClick()
        // The counts trace each switch: 5 fills with the unlock areas on, 6 once the city limits
        // are added, and 1 after the unlock areas are turned off. That makes the city limits one
        // fill and the unlock areas five. Until a count matches, takeIf returns null and waitFor
        // keeps idling.
        waitFor("the unlock areas") { fills().takeIf { it.size == 5 } }
        view<View>(R.id.switch_city_limits).performClick()
        waitFor("the city limits") { fills().takeIf { it.size == 6 } }
        view<View>(R.id.switch_station_polygons).performClick()
        waitFor("the unlock areas gone") { fills().takeIf { it.size == 1 } }

        view<View>(R.id.switch_show_unlock_diagnostics).performClick()
        tapStation(TORVET)
        val diagnostics = waitFor("the diagnostics") { view<TextView>(R.id.unlock_diagnostics).takeIf { it.visibility == View.VISIBLE } }
        println("DIAG " + diagnostics.text)
        // Only the first and last lines of the diagnostics are checked, so the lines between them
        // can change without breaking the test.
        assertTrue(diagnostics.text.startsWith("station: Torvet (dg-torvet)\n"))
        assertTrue(diagnostics.text.endsWith("\nwithin unlock area: true\nunlock: HAS_UNPAID_ORDERS"))
    }
}
