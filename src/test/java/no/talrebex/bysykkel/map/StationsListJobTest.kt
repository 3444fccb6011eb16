/*
 * Checks that the stations list, opened from the map with the user at Nidarosdomen, sorts stations
 * by distance. Tapping a row closes the dialog, centres the map on that station and opens its
 * sheet. Fragments are located by tag in the StationsMap fragment's child manager. Calling
 * showAllStations on the activity-scoped StationsListViewModel opens a new list instance.
 */
package no.talrebex.bysykkel.map

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.station.list.StationsListViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

/** J20: find a station in the list (closest first) and pick it on the map. */
class StationsListJobTest : MapScreenTest() {

    @Test
    fun findAStationInTheList() {
        grantLocationPermission()
        openMainScreen()
        moveUserTo(NIDAROSDOMEN)
        view<View>(R.id.btn_stations_list).performClick()
        val list = waitFor("the stations list") {
            // !! fails at once if the map fragment is missing, while the null from the inner cast
            // keeps waitFor polling until the list is added.
            main.supportFragmentManager.findFragmentByTag("StationsMap")!!.childFragmentManager
                .findFragmentByTag("StationsList") as? DialogFragment
        }
        // The window's decor view stays null until the dialog is shown.
        val root = waitFor("the list's view") { list.dialog?.window?.decorView }
        // Three rows, closest first from Nidarosdomen: 0 m, 411 m, 499 m.
        val rows = waitFor("the closest stations") { root.findViewById<RecyclerView>(R.id.rw_stations)?.takeIf { it.childCount == 3 } }
        assertEquals(listOf("Nidarosdomen", "0 m"), texts(rows.getChildAt(0)).take(2))
        assertEquals(listOf("Torvet", "411 m"), texts(rows.getChildAt(1)).take(2))
        assertEquals(listOf("Studentersamfundet", "499 m"), texts(rows.getChildAt(2)).take(2))
        // Without a trip the availability is dimmed; a trip shows it.
        assertFalse(rows.getChildAt(0).findViewById<ViewGroup>(R.id.availability_icons_container).getChildAt(0).isEnabled)
        rows.getChildAt(1).performClick()
        // Either the dialog is gone or the fragment is detached; both count as closed.
        waitFor("the list closed") { list.takeIf { it.dialog == null || !it.isAdded } }
        waitFor("Torvet's sheet") { sheetTexts().takeIf { "Torvet" in it } }
        assertEquals(TORVET, map.cameraPosition.target)

        // The trip dialog's "Back to stations" (showAllStations) opens the list again.
        ViewModelProvider(main)[StationsListViewModel::class.java].showAllStations()
        waitFor("the list again") {
            // Identity comparison makes sure a fresh fragment was added, not the one closed above.
            main.supportFragmentManager.findFragmentByTag("StationsMap")!!.childFragmentManager
                .findFragmentByTag("StationsList")?.takeIf { it !== list }
        }
    }
}
