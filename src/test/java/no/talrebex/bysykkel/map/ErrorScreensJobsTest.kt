/*
 * Reaches each full-screen error page from a normal app flow, then checks its visible texts in
 * order and what its resolve button does. errorScreen takes the next activity started from the
 * given activity, checks that it is ErrorActivity and starts it with that same intent. The tests
 * cover an outdated app, a device without Play services and a trip action that the backend
 * refuses.
 */
package no.talrebex.bysykkel.map

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.LocationManager
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.error.ErrorActivity
import no.talrebex.bysykkel.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J64-J66: the full-screen error pages, reached from the app's start. */
class ErrorScreensJobsTest : MapScreenTest() {

    private fun errorScreen(from: android.app.Activity): ErrorActivity {
        // Robolectric's nextStartedActivity removes the intent it returns, so each call waits for
        // a start that has not been seen yet.
        val intent = waitFor("the error screen") { shadowOf(from).nextStartedActivity }
        assertEquals(ErrorActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(ErrorActivity::class.java, intent).setup().get()
    }

    /** J64: the backend's kill switch says this version is too old: update in the store. */
    @Test
    fun updateRequired() {
        // With the backend configuration marked invalid, logging in and following the launch flow
        // to MainActivity leads to the update page.
        backend.state.configurationValid = false
        logIn()
        main = follow(launch().get(), MainActivity::class.java).get()
        val error = errorScreen(main)
        // The expected list is the title, then the body text, then the button label, in the order
        // the page shows them.
        assertEquals(listOf(R.string.error_app_must_be_updated_title, R.string.error_app_must_be_updated_text, R.string.error_update_in_play_store).map { app.getString(it) },
            texts(error.window.decorView))
        error.findViewById<View>(R.id.btn_error_resolve).performClick()
        val store = shadowOf(error).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link uses the app's own package name, and the page finishes after it opens the
        // link.
        assertEquals("market://details?id=no.talrebex.bysykkel.trondheim", store.dataString)
        assertTrue(error.isFinishing)
    }

    /** J65: without Play services the map can't check the location settings: the page offers to get them. */
    @Test
    fun playServicesMissing() {
        // A device with the Play Store but without Play services.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.android.vending"
            applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending"; enabled = true }
        })
        // Only the Play Store package is installed, so the map cannot run its location settings
        // check through Play services.
        grantLocationPermission()
        // With device location off, tapping the centre button needs that settings check, which
        // sends the user to the error page.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        openMainScreen()
        view<View>(R.id.btn_center_map_on_user_location).performClick()
        val error = errorScreen(main)
        assertEquals(listOf(R.string.error_play_services_title, R.string.error_play_services_text, R.string.error_play_services_button_text).map { app.getString(it) },
            texts(error.window.decorView))
        error.findViewById<View>(R.id.btn_error_resolve).performClick()
        // The store intent is looked for on the application and not on the error activity, because
        // the page that started it is checked through the app.
        val fix = waitFor("the fix") { shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, fix.action)
        assertTrue(fix.dataString!!.startsWith("market://details?id=com.google.android.gms"))
    }

    /** J66: a trip action the backend refuses shows its reason full screen, closed with OK. */
    @Test
    fun errorInFullScreen() {
        grantLocationPermission()
        becomeRider()
        openMainScreen(loggedIn = true)
        moveUserTo(BAKKLANDET)
        tapStation(BAKKLANDET)
        val action = view<Button>(R.id.action_button)
        // The button only becomes usable once it reads "Select e-bike" and is enabled. After the
        // tap, the list has to show two rows before the first row is tapped.
        waitFor("the select button") { action.takeIf { it.text == "Select e-bike" && it.isEnabled } }.performClick()
        waitFor("the vehicles") { main.findViewById<RecyclerView>(R.id.vehicle_list)?.takeIf { it.childCount == 2 } }.getChildAt(0).performClick()
        // A longer timeout is used because the trip start goes through the backend before the
        // button changes to end the trip.
        waitFor("the end trip button", 20_000) { action.takeIf { it.text == app.getString(R.string.end_trip) && it.isEnabled } }
        // Meanwhile other riders fill the station's parking places.
        backend.state.data.getAsJsonArray("dockGroups").map { it.asJsonObject }.first { it.get("id").asString == "dg-bakklandet" }.addProperty("virtualCapacity", 0)
        // Setting virtualCapacity to 0 for dg-bakklandet makes the backend refuse to end the trip.
        // The page then shows the backend's reason and an OK button, and OK closes it.
        action.performClick()
        val error = errorScreen(main)
        assertEquals(listOf("There are no free docks at this station.", app.getString(R.string.ok)), texts(error.window.decorView))
        error.findViewById<View>(R.id.btn_error_resolve).performClick()
        assertTrue(error.isFinishing)
    }
}
