package no.talrebex.bysykkel.map

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.location.LocationConsentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** J13-J14: location consent from the map's "my position" button. */
class LocationConsentJobsTest : MapScreenTest() {

    private val fineLocation = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /** The consent screen the map asked for, started as Android would, and the map's request. */
    private fun consentScreen(): Pair<LocationConsentActivity, org.robolectric.shadows.ShadowActivity.IntentForResult> {
        val request = waitFor("the consent screen") { shadowOf(main).nextStartedActivityForResult }
        assertEquals(LocationConsentActivity::class.java.name, request.intent.component?.className)
        return Robolectric.buildActivity(LocationConsentActivity::class.java, request.intent).setup().get() to request
    }

    /** The user answers the system's permission dialog that [activity] opened. */
    private fun answerPermission(activity: Activity, grant: Boolean) {
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(fineLocation.toList(), asked.requestedPermissions.toList())
        if (grant) shadowOf(app).grantPermissions(*fineLocation)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(asked.requestCode, fineLocation, intArrayOf(result))
        idle()
    }

    /** J13: the explanation first, then the system dialog; allowed, the map shows and follows the user. */
    @Test
    fun allowLocationAfterAnExplanation() {
        openMainScreen()
        view<View>(R.id.btn_center_map_on_user_location).performClick()
        val (consent, request) = consentScreen()
        assertEquals(app.getString(R.string.location_access), texts(consent.window.decorView).first())
        consent.findViewById<View>(R.id.btn_next).performClick()
        answerPermission(consent, grant = true)
        assertTrue(consent.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(consent).resultCode)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null)
        idle()
        assertTrue(map.locationComponent.isLocationComponentEnabled)
        moveUserTo(NIDAROSDOMEN)
        waitFor("the map on the user") { map.cameraPosition.target.takeIf { it == NIDAROSDOMEN } }
    }

    /** J14: denied again after the explanation, the app says why and opens the app's settings. */
    @Test
    fun afterADenialOpenAppSettings() {
        openMainScreen()
        view<View>(R.id.btn_center_map_on_user_location).performClick()
        val (consent, request) = consentScreen()
        consent.findViewById<View>(R.id.btn_next).performClick()
        answerPermission(consent, grant = false)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(consent).resultCode)
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)

        // Once denied, Android lets the app ask again directly.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(fineLocation[0], true)
        view<View>(R.id.btn_center_map_on_user_location).performClick()
        answerPermission(main, grant = false)
        val (explanation, _) = consentScreen()
        assertTrue(texts(explanation.window.decorView).any { it.endsWith(app.getString(R.string.location_access_denied_action_hint)) })
        explanation.findViewById<View>(R.id.btn_secondary_action).performClick()
        val settings = shadowOf(explanation).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
    }
}
