package no.talrebex.bysykkel.map

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.widget.TextView
import org.robolectric.shadows.ShadowDialog
import android.widget.LinearLayout
import no.talrebex.bysykkel.trondheim.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The station sheet's jobs (J23-J25) for a user ready to ride. */
class StationDetailsJobsTest : MapScreenTest() {

    /**
     * Grants permission and sets up the rider before the screen opens, and moves the user only
     * once it is open, so the sheet's state can depend on both the rider and the position.
     */
    private fun openAsRiderAt(user: com.mapbox.mapboxsdk.geometry.LatLng) {
        grantLocationPermission()
        becomeRider()
        openMainScreen(loggedIn = true)
        moveUserTo(user)
    }

    /** J23: vehicles per type, docks and the distance of a station away from the user. */
    @Test
    fun stationDetails() {
        openAsRiderAt(NIDAROSDOMEN)
        tapStation(TORVET)
        // Polls until a row ending in " away" exists, since the distance arrives after the other
        // rows; comparing earlier would see a shorter list.
        val texts = waitFor("the distance") { sheetTexts().takeIf { t -> t.any { it.endsWith(" away") } } }
        assertEquals(listOf("Torvet", "Olav Tryggvasons gate", "2 bikes", "1 e-bike", "2 docks", "411 m away"), texts)
    }

    /** J24: at the station, a vehicle type shows its prices and the unlock button. */
    @Test
    fun vehicleTypeAndPrices() {
        openAsRiderAt(TORVET)
        tapStation(TORVET)
        val action = view<Button>(R.id.action_button)
        // An enabled "Unlock bike" shows that the user stands at the station and that availability
        // has loaded.
        waitFor("the unlock button") { action.takeIf { it.text == "Unlock bike" && it.isEnabled } }
        val rows = view<LinearLayout>(R.id.list_of_items)
        val prices = view<LinearLayout>(R.id.price_matrix_container)
        assertEquals(listOf("2 bikes", "60 min free, kr 15 / 15 min", "1 e-bike", "1 unavailable"), texts(rows))
        view<View>(R.id.pricing_details_label).performClick()
        assertEquals(listOf("Unlock", "Included", "0 - 60 min", "Included", "60+ min", "kr 15 / 15 min"), texts(prices))
        // Selecting the e-bike row moves the selection off the bike row and swaps the price matrix
        // to that type's prices.
        rows.getChildAt(1).performClick()
        assertTrue(rows.getChildAt(1).isSelected)
        assertFalse(rows.getChildAt(0).isSelected)
        assertEquals(listOf("Unlock", "kr 10", "0 - 60 min", "Included", "60+ min", "kr 20 / 15 min"), texts(prices))
        // A second tap on the label collapses the matrix again.
        view<View>(R.id.pricing_details_label).performClick()
        assertEquals(View.GONE, prices.visibility)
    }

    /** J25: the directions button opens a walking route in the map app. */
    @Test
    fun directions() {
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        // Registers a handler for https ACTION_VIEW intents so the directions intent has an
        // activity to resolve to in Robolectric.
        shadowOf(app.packageManager).addActivityIfNotPresent(maps)
        shadowOf(app.packageManager).addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("https")
        })
        openAsRiderAt(NIDAROSDOMEN)
        tapStation(TORVET)
        waitFor("the directions button") { view<View>(R.id.bottom_text_action_btn).takeIf { it.visibility == View.VISIBLE } }.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // "%2C" is the URL-encoded comma between Torvet's latitude and longitude.
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=63.4305%2C10.3951&travelmode=walking", intent.dataString)
    }

    /** Starts a trip on e-bike 206 at Bakklandet, from the sheet's vehicle list. */
    private fun pickVehicle206AtBakklandet(): RecyclerView {
        tapStation(BAKKLANDET)
        val action = view<Button>(R.id.action_button)
        waitFor("the select button") { action.takeIf { it.text == "Select e-bike" && it.isEnabled } }.performClick()
        // The ?. lets the wait continue while the list is not yet inflated; it ends once both
        // vehicles are shown.
        val list = waitFor("the vehicles") { main.findViewById<RecyclerView>(R.id.vehicle_list)?.takeIf { it.childCount == 2 } }
        return list
    }

    /** J28: at a station with vehicle choice, the user picks one e-bike by number and rides it. */
    @Test
    fun pickASpecificVehicle() {
        openAsRiderAt(BAKKLANDET)
        val list = pickVehicle206AtBakklandet()
        // single() also asserts that each row shows exactly one text.
        assertEquals(listOf("206 (Skade)", "207 (Njord)"), (0..1).map { texts(list.getChildAt(it)).single() })
        val battery = { row: Int -> list.getChildAt(row).findViewById<ImageView>(R.id.vehicle_battery_charge) }
        assertEquals(View.VISIBLE, battery(0).visibility)
        // Drawable levels run from 0 to 10000, so 5500 is the 55 % mark.
        assertEquals(5500, battery(0).drawable.level)
        assertEquals(3800, battery(1).drawable.level)
        list.getChildAt(0).performClick()
        // Uses a longer timeout because the trip start goes through the backend before the pickup
        // text appears.
        waitFor("the trip on 206", 20_000) { texts(main.window.decorView).takeIf { "Pick up bike 206 (Skade)" in it } }
        val trip = backend.state.data.getAsJsonArray("trips").last().asJsonObject
        assertEquals("v-206", trip.get("vehicleId").asString)
    }

    /** J26: riding, at a full station the user gets extra time. */
    @Test
    fun extraTimeAtAFullStation() {
        openAsRiderAt(BAKKLANDET)
        pickVehicle206AtBakklandet().getChildAt(0).performClick()
        // A lambda, so each call re-reads the latest trip rather than a snapshot.
        val trip = { backend.state.data.getAsJsonArray("trips").last().asJsonObject }
        // The ride must be IN_PROGRESS before moving to Solsiden; the extra-time button is only
        // expected during a ride.
        waitFor("the trip under way", 20_000) { trip().takeIf { it.get("userVehicleState").asString == "IN_PROGRESS" } }
        moveUserTo(SOLSIDEN)
        tapStation(SOLSIDEN)
        val action = view<Button>(R.id.action_button)
        waitFor("the extra time button") { action.takeIf { it.text == app.getString(R.string.additional_minutes_get_extra_time) && it.isEnabled } }
        action.performClick()
        val dialog = waitFor("the granted minutes") { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals(app.getString(R.string.additional_minutes_granted, "15"), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // The backend records one grant, so the counter goes from none to 1.
        assertEquals(1, trip().get("extraTimeCount").asInt)
    }
}
