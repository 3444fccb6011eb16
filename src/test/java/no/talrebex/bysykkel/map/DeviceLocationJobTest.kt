package no.talrebex.bysykkel.map

import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.view.View
import no.talrebex.bysykkel.trondheim.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/**
 * J15: location allowed but the device's location off: Play services offer the system dialog that
 * turns it on (a device with Play services: [PlayServicesStandIn]).
 */
class DeviceLocationJobTest : MapScreenTest() {

    @Test
    fun turnOnDeviceLocation() {
        grantLocationPermission()
        val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        location.setLocationEnabled(false)
        openMainScreen()
        PlayServicesStandIn.deviceWithLocationOff = true
        try {
            view<View>(R.id.btn_center_map_on_user_location).performClick()
            val dialog = waitFor("the system dialog") { shadowOf(main).lastIntentSenderRequest }
            assertEquals(7, dialog.requestCode)
        } finally {
            PlayServicesStandIn.deviceWithLocationOff = false
        }
        // The user accepts: location is on, and the map follows the user.
        location.setLocationEnabled(true)
        shadowOf(main).callOnActivityResult(7, Activity.RESULT_OK, null)
        idle()
        moveUserTo(NIDAROSDOMEN)
        waitFor("the map on the user") { map.cameraPosition.target.takeIf { it == NIDAROSDOMEN } }
        assertTrue(map.locationComponent.isLocationComponentEnabled)
    }
}
