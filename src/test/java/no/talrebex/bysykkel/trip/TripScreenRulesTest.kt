package no.talrebex.bysykkel.trip

import android.view.View
import android.widget.TextView
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.pricing.AuthErrorHandler
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.lang.reflect.Proxy
import java.util.Date

/** The rules of the trip banner and screens, in the running app. */
class TripScreenRulesTest : TripTest() {

    /** Extra time counts down as mm:ss in the banner, and extra time already run out is dropped. */
    @Test
    fun extraTimeCountdown() {
        logIn()
        openMain()
        val text = view<TextView>(R.id.extra_time_text)
        val extraTime = ExtraTime(15, Date(System.currentTimeMillis() - 100_000))
        SessionState.instance.setExtraTime(extraTime)
        tripViewModel().showExtraTime(extraTime)
        idle()
        // 15 minutes less the 100 s gone (a second more on a busy machine), then a second less
        val first = text.text.toString()
        assertTrue(first, first == "Extra time: 13:20" || first == "Extra time: 13:19")
        val next = waitFor("a tick") { text.text.toString().takeIf { it != first } }
        assertTrue(next, next.matches(Regex("Extra time: 13:1[0-9]")))
        assertEquals(View.VISIBLE, text.visibility)
        val expired = ExtraTime(15, Date(System.currentTimeMillis() - 16 * 60_000))
        SessionState.instance.setExtraTime(expired)
        tripViewModel().showExtraTime(expired)
        idle()
        assertEquals(View.GONE, text.visibility)
        assertNull(SessionState.instance.extraTime)
    }

    /**
     * Each status the vehicle reports has its screen; after an hour the banner tells the riding
     * time and the metered price. With pausing switched off for the system, no pause button.
     */
    @Test
    fun statusScreens() {
        synchronized(backend.state) { backend.state.data.getAsJsonObject("featureToggles").addProperty("pauseTripEnabled", false) }
        rideVirtuallyCapableEBike()
        assertEquals(listOf("Enjoy your trip!", "0 - 60 min included, then kr 20 per 15 minutes"), bannerTexts())
        val screens = listOf(
            "AWAITING_BOLT_LOCK_ARMED" to listOf("Lock the bike when you are ready", "The lights will animate when the bike is ready."),
            "AWAITING_LOCKED" to listOf("Locking…"),
            "BOLT_JAMMED_DURING_CLOSING" to listOf("Please check the lock on the bike.", app.getString(R.string.ringlock_issue_during_lock)),
            "DOCKING_JAMMED" to listOf("Try docking again", app.getString(R.string.retry_docking_paragraph)))
        for ((status, texts) in screens) {
            vehicleReports(status)
            assertEquals(status, texts, waitForScreen(texts.first()).filter { it in texts })
        }
        // An hour and a minute of riding.
        synchronized(backend.state) {
            val iso = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.ROOT).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
            backendTrip().addProperty("startedAt", iso.format(Date(System.currentTimeMillis() - 61 * 60_000)))
        }
        vehicleReports("IN_PROGRESS")
        assertEquals(listOf("You have been riding for 1 hour and 1 minute: kr 30", "60+ min: kr 20 / 15 min"),
            waitForBanner("You have been riding for 1 hour and 1 minute: kr 30"))
        vehicleReports("CANCELLED")
        waitForScreen("Trip cancelled")
        assertNull(SessionState.instance.currentTrip)
    }

    /** A damage report tracks, for analytics, the damage types the rider checked, and only those. */
    @Test
    fun damageAnalyticsForCheckedTypesOnly() {
        logIn()
        val tracked = mutableListOf<String>()
        val analytics = Proxy.newProxyInstance(Analytics::class.java.classLoader, arrayOf(Analytics::class.java)) { _, method, args ->
            if (method.name == "trackDamageType") tracked += args[0] as String
            null
        } as Analytics
        val report = ReportDamageViewModel(app.bysykkelService, analytics, AuthErrorHandler())
        report.start("trip-1", "v-101")
        waitFor("the damage types") { report.damageTypesLiveData.value?.takeIf { it.size == 6 } }
        report.setDamageChecked("dt-chain", true)
        report.submitReport()
        assertEquals(listOf("DT-CHAIN"), tracked)
    }
}
