package no.talrebex.bysykkel.trip

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import no.talrebex.bysykkel.TripForegroundService
import no.talrebex.bysykkel.messages.ForegroundTracker
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.main.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/** The trip in the notifications (J70, J71), the app being in the background. */
class TripNotificationJobsTest : TripTest() {

    private var service: ServiceController<TripForegroundService>? = null

    /** The trip service's notification text as a new process has it (Robolectric keeps it from earlier tests). */
    @Before
    fun freshService() {
        Robolectric.buildService(TripForegroundService::class.java).create().destroy()
    }

    @After
    fun stopService() {
        service?.destroy()
    }

    /** Rides a bike from Torvet; Android starts the trip service the app asks for. */
    private fun rideWithTheTripService() {
        openAsRiderAt(TORVET)
        unlockAt(TORVET)
        waitForBanner("Enjoy your trip!")
        val start = waitFor("the trip service to be asked for") { shadowOf(app).nextStartedService }
        service = Robolectric.buildService(TripForegroundService::class.java, start).create().startCommand(0, 1)
    }

    /** The user leaves the app: no screen of it in the foreground any more. */
    private fun leaveTheApp() {
        mainController.pause().stop()
        // The launcher screen, which the app leaves running, and the screens of earlier tests in this JVM.
        while (!ForegroundTracker.isInBackground()) app.stopTracking()
    }

    private fun notification(title: String): Notification? =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == title }

    private fun Notification.text() = extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /** J70: the ongoing notification follows the trip, polled by the service while the app is away. */
    @Test
    fun followTheTripFromANotification() {
        rideWithTheTripService()
        val ongoing = waitFor("the trip notification") { notification("You have a bike 101 (Ask)") }
        assertEquals("Enjoy your trip!", ongoing.text())
        assertTrue(ongoing.flags and Notification.FLAG_ONGOING_EVENT != 0)
        // From Android 12 the content intent must say it is immutable, and a foreground service's notification needs a small icon.
        assertTrue(shadowOf(ongoing.contentIntent).isImmutable)
        assertEquals(R.drawable.vehicle_icon, shadowOf(service!!.get()).lastForegroundNotification.smallIcon.resId)
        leaveTheApp()
        // The dock the rider is putting the bike into jams.
        vehicleReports("DOCKING_JAMMED")
        val jammed = waitFor("the notification to follow", 15_000) { notification(app.getString(R.string.retry_docking_title)) }
        assertEquals(app.getString(R.string.retry_docking_paragraph), jammed.text())
    }

    /** J71: the trip ends while the app is away: an alert, whose tap opens the app on the receipt. */
    @Test
    fun alertedWhenTheTripEnds() {
        rideWithTheTripService()
        leaveTheApp()
        backend.state.dockVehicle("u-1", "dg-torvet")
        val alert = waitFor("the trip ended alert", 15_000) { notification("Bike returned") }
        assertEquals("Thanks for the ride!", alert.text())
        val open = shadowOf(alert.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, open.flags)
        mainController.close()
        mainController = Robolectric.buildActivity(MainActivity::class.java, open).setup()
        main = mainController.get()
        waitForScreen("101 (Ask)")
    }
}
