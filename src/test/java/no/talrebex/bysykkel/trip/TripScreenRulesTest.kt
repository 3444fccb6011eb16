package no.talrebex.bysykkel.trip

import android.view.View
import android.widget.TextView
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.trondheim.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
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
        assertEquals("Extra time: 13:20", text.text.toString())
        waitFor("a tick") { text.text.takeIf { it == "Extra time: 13:19" } }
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
}
