package no.talrebex.bysykkel.map

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import no.talrebex.bysykkel.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The map's jobs (J16-J19, J21; J3 as the map sees it), from the app's start. */
class MapJobsTest : MapScreenTest() {

    private fun vehicle(id: String): JsonObject =
        backend.state.data.getAsJsonArray("vehicles").map { it.asJsonObject }.first { it.get("id").asString == id }

    /** J16: markers count the available vehicles, coloured by availability, and follow the live state. */
    @Test
    fun stationsAndAvailabilityOnTheMap() {
        openMainScreen()
        assertEquals("3", symbolAt(TORVET)!!.textField)
        assertEquals("4", symbolAt(SOLSIDEN)!!.textField)
        assertEquals("0", symbolAt(SAMFUNDET)!!.textField)
        assertNotEquals(symbolAt(TORVET)!!.iconImage, symbolAt(SAMFUNDET)!!.iconImage)

        // A bike leaves Torvet: the next poll (every 10 s) updates its marker.
        vehicle("v-101").addProperty("available", false)
        waitFor("Torvet's marker to count 2", 25_000) { symbolAt(TORVET)!!.takeIf { it.textField == "2" } }

        // Zoomed out, the stations are dots coloured by availability.
        map.moveCameraByGesture(CameraUpdateFactory.zoomTo(12.0))
        val dots = waitFor("dots") { circles().takeIf { it.size == 5 } }
        val color = { at: Any -> dots.first { it.latLng == at }.circleColor }
        assertEquals(color(TORVET), color(SOLSIDEN))
        assertNotEquals(color(TORVET), color(SAMFUNDET))
        assertTrue(symbols().isEmpty())
    }

    /** J17: a tap on a marker zooms to the station and opens its sheet. */
    @Test
    fun selectAStation() {
        openMainScreen()
        val before = symbolAt(SOLSIDEN)!!.iconImage
        tapStation(SOLSIDEN)
        waitFor("the sheet") { sheetTexts().takeIf { "Solsiden" in it } }
        assertEquals(SOLSIDEN, map.cameraPosition.target)
        assertEquals(16.0, map.cameraPosition.zoom, 0.0)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(view<View>(R.id.station_details_fragment)).state)
        assertNotEquals(before, symbolAt(SOLSIDEN)!!.iconImage)

        // Zoomed out with Solsiden still selected, closing the sheet leaves the dots alone.
        map.moveCameraByGesture(CameraUpdateFactory.zoomTo(12.0))
        waitFor("dots") { circles().takeIf { it.size == 5 } }
        val sheet = BottomSheetBehavior.from(view<View>(R.id.station_details_fragment))
        sheet.state = BottomSheetBehavior.STATE_HIDDEN
        waitFor("the sheet closed") { sheet.takeIf { it.state == BottomSheetBehavior.STATE_HIDDEN } }
        assertTrue(symbols().isEmpty())
        assertEquals(5, circles().size)
    }

    /** J18: with location allowed, the button brings the map back to the user and follows. */
    @Test
    fun centerOnMyPosition() {
        grantLocationPermission()
        openMainScreen()
        moveUserTo(NIDAROSDOMEN)
        map.moveCameraByGesture(CameraUpdateFactory.newCameraPosition(com.mapbox.mapboxsdk.camera.CameraPosition.Builder().target(SOLSIDEN).build()))
        view<View>(R.id.btn_center_map_on_user_location).performClick()
        waitFor("the camera on the user") { map.cameraPosition.target.takeIf { it == NIDAROSDOMEN } }
        assertEquals(24, map.locationComponent.cameraMode)
    }

    /** J19: the top banner says what stops the seed user riding; the account button has a dot. */
    @Test
    fun whatStopsMeRiding() {
        openMainScreen()
        val banner = listOf(app.getString(R.string.unpaid_invoices_warning))
        waitFor("the banner") { visibleTexts(view(R.id.top_banner)).takeIf { it == banner } }
        // The banner stays while its flag holds, also when the connection drops and comes back.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        waitFor("the offline label") { view<View>(R.id.offline_label).takeIf { it.visibility == View.VISIBLE } }
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        idle()
        assertEquals(banner, visibleTexts(view(R.id.top_banner)))
        assertEquals(View.VISIBLE, view<View>(R.id.account_notification_dot).visibility)
        // The debug drawer (J22) stays closed for users without superpowers.
        val drawer = view<View>(R.id.content_frame).parent as androidx.drawerlayout.widget.DrawerLayout
        assertEquals(androidx.drawerlayout.widget.DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(androidx.core.view.GravityCompat.END))
    }

    /** J3 from the map's side: a link is followed once, not again each time the map comes back. */
    @Test
    fun linkFollowedOnce() {
        logIn()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("trondheimbysykkel://trips"))
        val controller = follow(Robolectric.buildActivity(SplashActivity::class.java, link).setup().get(), MainActivity::class.java)
        follow(controller.get(), ProfileActivity::class.java)
        // Back from the trip history: the main screen resumes and stays.
        controller.pause().stop().restart().start().resume()
        settle(300)
        assertNull(shadowOf(controller.get()).nextStartedActivity)
        controller.pause().stop().destroy()
    }

    /** J21: the offline label follows the network. */
    @Test
    fun offlineLabel() {
        openMainScreen()
        val label = view<View>(R.id.offline_label)
        assertEquals(View.GONE, label.visibility)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(network) }
        waitFor("the offline label") { label.takeIf { it.visibility == View.VISIBLE } }
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
        waitFor("the label gone") { label.takeIf { it.visibility == View.GONE } }
    }
}
