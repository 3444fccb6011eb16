package no.talrebex.bysykkel.trip

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.geometry.LatLng
import io.reactivex.Scheduler
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.map.MapScreenTest
import no.talrebex.bysykkel.map.becomeRider
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.trip.TripViewModel
import org.junit.After
import org.robolectric.android.controller.ActivityController

/** The trip screens of the main screen, for the seed user made ready to ride (becomeRider). */
abstract class TripTest : MapScreenTest() {

    lateinit var mainController: ActivityController<MainActivity>

    /** Ready to ride (a day pass bought through the app, billing paid), on the main screen at [at]. */
    fun openAsRiderAt(at: LatLng) {
        grantLocationPermission()
        becomeRider()
        openMain()
        moveUserTo(at)
    }

    /** Starts the app from the launcher, for the user logged in, and waits for the stations on the map. */
    fun openMain() {
        mainController = follow(launch().get(), MainActivity::class.java)
        main = mainController.get()
        waitFor("the stations on the map") { symbols().takeIf { it.size == 5 } }
        // The account the app loads at start redraws the station sheet; a tap before that is lost.
        waitFor("the account") { "UserAccount" in backend.operations }
        waitFor("the system's information") { SessionState.instance.cityName.takeIf { it.isNotEmpty() } }
        settle(300)
    }

    /** The main screen is closed after each test: Robolectric keeps what it observes (TripState) for the next. */
    @After
    fun closeMainScreen() {
        if (::mainController.isInitialized) mainController.close()
        RxJavaPlugins.setIoSchedulerHandler(null)
    }

    /**
     * From now on the polls (intervals on the io scheduler) come every 4 periods instead of every
     * one, so that what shows "before the next poll" leaves room for a busy machine.
     */
    fun slowPolls() = RxJavaPlugins.setIoSchedulerHandler { io ->
        object : Scheduler() {
            override fun createWorker() = io.createWorker()
            override fun schedulePeriodicallyDirect(run: Runnable, initialDelay: Long, period: Long, unit: TimeUnit) =
                io.schedulePeriodicallyDirect(run, initialDelay, period * 4, unit)
        }
    }

    fun tripViewModel(): TripViewModel = ViewModelProvider(main)[TripViewModel::class.java]

    /** Every title the trip banner gets from now on, in order, a repeated one kept once. */
    fun recordTitles(): List<String> {
        val titles = mutableListOf<String>()
        tripViewModel().title.observeForever {
            val title = it.text?.takeIf { t -> t.isNotEmpty() } ?: if (it.stringResId != 0) main.getString(it.stringResId) else ""
            if (title.isNotEmpty() && titles.lastOrNull() != title) titles += title
        }
        return titles
    }

    /** A user's tap: only a shown, enabled view takes it. */
    fun tap(v: View) {
        check(v.isShown && v.isEnabled) { "Not tappable: $v" }
        v.performClick()
        idle()
    }

    fun actionButton(): Button = view(R.id.action_button)

    /** Taps [station], picks the vehicle type in [row] of its sheet and taps the action button. */
    fun unlockAt(station: LatLng, row: Int = 0) {
        tapStation(station)
        val button = waitFor("the unlock button") { actionButton().takeIf { it.isShown && it.isEnabled } }
        if (row > 0) tap(view<LinearLayout>(R.id.list_of_items).getChildAt(row))
        tap(button)
    }

    /** From Solsiden, the e-bike that can be parked virtually (Idun, 204), chosen in the preference dialog. */
    fun rideVirtuallyCapableEBike() {
        openAsRiderAt(SOLSIDEN)
        unlockAt(SOLSIDEN, row = 1)
        tap(waitFor("the preference dialog") { fragment("VirtualCapabilitiesPreference")?.view }.findViewById(R.id.button_one))
        waitForBanner("Enjoy your trip!")
    }

    fun fragment(tag: String) = main.supportFragmentManager.findFragmentByTag(tag)

    fun bannerTexts(): List<String> = texts(view(R.id.trip_app_banner))

    /** What the trip screen (the full-screen container) shows. */
    fun screenTexts(): List<String> = texts(view(R.id.fullscreen_fragment_container))

    fun waitForBanner(title: String): List<String> = showing(::bannerTexts) {
        waitFor("the banner to say $title") { bannerTexts().takeIf { it.firstOrNull() == title } }
    }

    fun waitForScreen(text: String): List<String> = showing(::screenTexts) {
        waitFor("the trip screen to show $text") { screenTexts().takeIf { text in it } }
    }

    /** [wait], or its failure with what [texts] show instead. */
    private fun showing(texts: () -> List<String>, wait: () -> List<String>): List<String> =
        try { wait() } catch (e: AssertionError) { throw AssertionError("${e.message}; shows ${texts()}") }

    /** The trip as the backend keeps it (the latest one). */
    fun backendTrip(): JsonObject = backend.state.data.getAsJsonArray("trips").last().asJsonObject

    /** The dock or vehicle, asleep (docksAsleep), waits for its button until [wakeAndTap]. */
    fun keepAsleep() {
        waitFor("the trip to await the wake event") { synchronized(backend.state) { backendTrip()["userVehicleState"].asString.takeIf { it == "AWAITING_WAKE_EVENT" } } }
        synchronized(backend.state) { backendTrip().addProperty("stepAt", Long.MAX_VALUE) }
    }

    /**
     * Just after a poll, the dock or vehicle answers the rider's press; the tap on [button] asks
     * for the trip at once, so [text] shows before the next poll, 4 seconds later (slowPolls).
     */
    fun wakeAndTap(button: View, text: String): List<String> {
        fun polls() = synchronized(backend.operations) { backend.operations.count { it == "Trip" || it == "PartialTrip" } }
        val before = polls()
        waitFor("a poll") { true.takeIf { polls() > before } }
        synchronized(backend.state) { backendTrip().addProperty("stepAt", 0L) }
        tap(button)
        return showing(::screenTexts) { waitFor("the trip screen to show $text before the next poll", timeoutMs = 3000) { screenTexts().takeIf { text in it } } }
    }

    /** What happens to the vehicle outside the app: the backend reports the trip in [status]. */
    fun vehicleReports(status: String) = synchronized(backend.state) {
        backendTrip().addProperty("userVehicleState", status)
        backendTrip().remove("next")
    }
}
