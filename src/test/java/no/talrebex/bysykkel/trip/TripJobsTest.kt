package no.talrebex.bysykkel.trip

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.trondheim.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The trip from the unlock to its end (J29-J36), for the seed user with a day pass. */
class TripJobsTest : TripTest() {

    /** J29: at Torvet the rider unlocks a bike; the app talks to it, then the trip runs. */
    @Test
    fun unlockAVehicleAndStartATrip() {
        openAsRiderAt(TORVET)
        val titles = recordTitles()
        unlockAt(TORVET)
        // No pause button: the bike can't be parked virtually.
        assertEquals(listOf("Enjoy your trip!", "0 - 60 min included, then kr 15 per 15 minutes"), waitForBanner("Enjoy your trip!"))
        assertEquals(listOf("Talking to the bike…", "Pick up the bike from dock 1", "Enjoy your trip!"), titles)
        assertEquals("v-101", backendTrip()["vehicleId"].asString)
    }

    /** J29 again: the rider returns the bike, closes the receipt and unlocks the next one from the same sheet. */
    @Test
    fun startASecondTripFromTheSameSheet() {
        openAsRiderAt(TORVET)
        unlockAt(TORVET)
        waitForBanner("Enjoy your trip!")
        backend.state.dockVehicle("u-1", "dg-torvet")
        waitForScreen("101 (Ask)")
        tap(view(R.id.cancel_button))
        tap(waitFor("the unlock button") { actionButton().takeIf { it.isShown && it.isEnabled } })
        waitForBanner("Enjoy your trip!")
        assertEquals(6, backend.state.data.getAsJsonArray("trips").size())
    }

    /**
     * No trip without a valid subscription (the seed user has none): with the unpaid order paid
     * off through the app, the station offers the purchase instead of an unlock.
     */
    @Test
    fun noTripWithoutASubscription() {
        grantLocationPermission()
        backend.state.billingPaid = true
        logIn()
        await(app.bysykkelService.getUnpaidOrders())
        openMain()
        moveUserTo(TORVET)
        tapStation(TORVET)
        waitFor("the purchase button") { actionButton().takeIf { it.isShown && it.text == "Buy subscription" } }
        assertTrue("You need a valid subscription to ride a bike." in sheetTexts())
        assertEquals(4, backend.state.data.getAsJsonArray("trips").size())
    }

    /** J30: at Solsiden the rider prefers an e-bike that can be parked virtually, and gets Idun. */
    @Test
    fun preferAVirtuallyCapableVehicle() {
        openAsRiderAt(SOLSIDEN)
        unlockAt(SOLSIDEN, row = 1)
        val dialog = waitFor("the preference dialog") { fragment("VirtualCapabilitiesPreference")?.view }
        assertEquals(listOf("Prefer a vehicle that can be returned at a virtual station", "Any vehicle", "Back to stations"), texts(dialog))
        // Back to the stations first: the sheet's unlock button takes the next tap.
        tap(dialog.findViewById(R.id.button_three))
        tap(waitFor("the unlock button again") { actionButton().takeIf { it.isShown && it.isEnabled } })
        tap(waitFor("the preference dialog again") { fragment("VirtualCapabilitiesPreference")?.view?.takeIf { it.isShown } }.findViewById(R.id.button_one))
        waitForBanner("Enjoy your trip!")
        assertEquals("v-204", backendTrip()["vehicleId"].asString)
    }

    /** J31: the screens follow the trip: starting, riding with cost and battery, a dock issue, the end. */
    @Test
    fun followTheTripAsItGoes() {
        openAsRiderAt(TORVET)
        val titles = recordTitles()
        unlockAt(TORVET, row = 1)
        assertEquals(listOf("Enjoy your trip!", "0 - 60 min included, then kr 20 per 15 minutes"), waitForBanner("Enjoy your trip!"))
        val battery = view<ProgressBar>(R.id.battery_indicator)
        assertEquals(View.VISIBLE, battery.visibility)
        assertEquals(8500, battery.progress)
        // The dock holds on to the bike, then lets it go.
        vehicleReports("REMOVED_JAMMED")
        waitForScreen("Try again")
        assertEquals(View.GONE, battery.visibility)
        vehicleReports("IN_PROGRESS")
        waitForBanner("Enjoy your trip!")
        // The rider puts the bike back into a dock at Torvet.
        backend.state.dockVehicle("u-1", "dg-torvet")
        waitForScreen("Bike returned")
        assertEquals(listOf("Talking to the bike…", "Pick up the bike from dock 3", "Enjoy your trip!", "Try again", "Enjoy your trip!", "Bike returned"), titles)
    }

    /** J32: a sleeping dock: "go to dock 1 and press the button"; the tap on Unlock frees the bike at once. */
    @Test
    fun takeAVehicleFromAPhysicalDock() {
        backend.state.docksAsleep = true
        slowPolls()
        openAsRiderAt(TORVET)
        unlockAt(TORVET)
        keepAsleep()
        assertEquals(listOf("Torvet", "OLAV TRYGGVASONS GATE", "Go to dock 1 and press the button", "Unlock"), waitForScreen("Go to dock 1 and press the button"))
        val unlock = fragment("Awaiting wake event (physical dock)")!!.requireView().findViewById<View>(R.id.primary_button)
        assertEquals(listOf("Torvet", "OLAV TRYGGVASONS GATE", "Pick up the bike from dock 1\nEnjoy your trip!"), wakeAndTap(unlock, "Pick up the bike from dock 1\nEnjoy your trip!"))
        waitForBanner("Enjoy your trip!")
    }

    /** J29, J31: once the bike is out, the screens the trip has moved past give way to the map under the banner. */
    @Test
    fun noTripScreenWhileRiding() {
        openAsRiderAt(TORVET)
        unlockAt(TORVET)
        waitForScreen("Pick up the bike from dock 1\nEnjoy your trip!")
        waitForBanner("Enjoy your trip!")
        waitFor("the trip screen to give way") { screenTexts().takeIf { it.isEmpty() } }
    }

    /** J33: at virtual Bakklandet the rider wakes the chosen e-bike, named with its number. */
    @Test
    fun useAVirtualDock() {
        backend.state.docksAsleep = true
        slowPolls()
        openAsRiderAt(BAKKLANDET)
        unlockAt(BAKKLANDET)
        tap(waitFor("the vehicles") { main.findViewById<RecyclerView>(R.id.vehicle_list)?.takeIf { it.childCount == 2 } }.getChildAt(0))
        val hold = "Unlock the bike by holding the button"
        keepAsleep()
        assertEquals(listOf("Bakklandet", "NEDRE BAKKLANDET", "Skade", "206", hold), waitForScreen(hold).take(5))
        val dock = fragment("Awaiting wake event (virtual dock)")!!.requireView().findViewById<View>(R.id.dock_button)
        assertEquals(listOf("Bakklandet", "NEDRE BAKKLANDET", "Skade", "206", "Pick up bike 206 (Skade)"), wakeAndTap(dock, "Pick up bike 206 (Skade)"))
        waitForBanner("Enjoy your trip!")
    }

    /** J34: the last e-bike is taken meanwhile; the unlock fails and the rider closes the screen. */
    @Test
    fun cancelATripWhoseUnlockFailed() {
        openAsRiderAt(TORVET)
        tapStation(TORVET)
        waitFor("the unlock button") { actionButton().takeIf { it.isShown && it.isEnabled } }
        tap(view<LinearLayout>(R.id.list_of_items).getChildAt(1))
        // Another rider takes the last e-bike meanwhile.
        synchronized(backend.state) {
            backend.state.data.getAsJsonArray("vehicles").map { it.asJsonObject }.first { it["id"].asString == "v-201" }.addProperty("available", false)
        }
        tap(actionButton())
        val failed = waitForScreen("Unlocking failed. Please try again.")
        assertEquals(listOf("Unlocking failed. Please try again.", "No bikes available", "Cancel"), failed)
        tap(fragment("Starting trip failed")!!.requireView().findViewById(R.id.action_button))
        waitFor("the screen to close") { fragment("Starting trip failed")?.takeIf { it.isHidden } }
        assertNull(SessionState.instance.currentTrip)
        waitFor("the unlock button again") { actionButton().takeIf { it.isShown && it.isEnabled } }
    }

    /**
     * J35: the rider pauses (the tutorial a third and last time), the bike locks, then resumes;
     * the next pause goes straight on.
     */
    @Test
    fun pauseAndResumeATrip() {
        app.getSharedPreferences("bysykkel_preferences", 0).edit().putInt("NUMBER_OF_PAUSE_TUTORIAL_VIEWINGS", 2).commit()
        rideVirtuallyCapableEBike()
        val pause = view<Button>(R.id.pause_button)
        assertEquals("Pause trip", pause.text)
        tap(pause)
        val tutorial = waitFor("the pause tutorial") { fragment("PrePauseInfo")?.view }
        assertEquals("Pausing locks the bike, so you can leave it for a while and ride on later.", texts(tutorial).first())
        tap(tutorial.findViewById(R.id.pause_trip_btn))
        waitForScreen("Lock the bike now")
        val paused = "Paused. You have been riding for less than a minute: kr 10"
        assertEquals(listOf(paused, "0 - 60 min included, then kr 20 per 15 minutes", "Unlock bike"), waitForBanner(paused))
        tap(pause)
        assertEquals("Pause trip", waitForBanner("Enjoy your trip!").last())
        tap(pause)
        assertNull(fragment("PrePauseInfo"))
        waitForBanner(paused)
    }

    /** J36: riding the smart-lock e-bike, the rider ends the trip at Nidarosdomen. */
    @Test
    fun endTheTripAtAStation() {
        rideVirtuallyCapableEBike()
        moveUserTo(NIDAROSDOMEN)
        tapStation(NIDAROSDOMEN)
        val end = waitFor("the end trip button") { actionButton().takeIf { it.text == "End trip" && it.isShown } }
        assertEquals(listOf("Nidarosdomen", "Bispegata", "3 docks", "5 parking spots", "You can park here with the bike's smart lock.", "End trip"), sheetTexts())
        tap(end)
        // The receipt: lines, total, route and the charge (billing paid).
        assertEquals(listOf("less than a minute", "Bike returned", "Tur 1 min", "kr 10", "Trip total", "kr 10", "Solsiden to Nidarosdomen",
            "We charged your Visa card ending in 4242.", "204 (Idun)", "Report damage", "Close"), waitForScreen("We charged your Visa card ending in 4242."))
        assertEquals("dg-nidarosdomen", backendTrip()["endDockGroupId"].asString)
        assertNull(SessionState.instance.currentTrip)
    }
}
