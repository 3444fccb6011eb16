package no.talrebex.bysykkel.trip

import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** After the trip: the receipt and its payment (J37), damage reports (J38, J39), on a phone-sized screen. */
@Config(qualifiers = "w360dp-h800dp")
class TripReceiptJobsTest : TripTest() {

    /** Rides a bike from Torvet and puts it back into a dock there; the receipt shows. */
    private fun rideAndReturnABike() {
        openAsRiderAt(TORVET)
        unlockAt(TORVET)
        waitForBanner("Enjoy your trip!")
        backend.state.dockVehicle("u-1", "dg-torvet")
        waitForScreen("101 (Ask)")
    }

    private fun damageTypes(): RecyclerView {
        tap(view(R.id.report_damage_button))
        return waitFor("the damage types") { main.findViewById<RecyclerView>(R.id.rv_broken_bike_items)?.takeIf { it.childCount == 6 } }
    }

    private fun damageReport() = backend.state.data.getAsJsonArray("damageReports").single().asJsonObject

    /** J37: the card is declined: the receipt says so, and Payments opens the orders to settle it. */
    @Test
    fun receiptAndItsPayment() {
        rideVirtuallyCapableEBike()
        backend.state.billingPaid = false
        moveUserTo(NIDAROSDOMEN)
        tapStation(NIDAROSDOMEN)
        tap(waitFor("the end trip button") { actionButton().takeIf { it.text == "End trip" && it.isShown } })
        val failed = "We could not charge your Visa card ending in 4242. The reason is unknown."
        assertEquals(listOf("less than a minute", "Bike returned", "Tur 1 min", "kr 10", "Trip total", "kr 10", "Solsiden to Nidarosdomen",
            failed, "204 (Idun)", "Payments", "Report damage", "Close"), waitForScreen(failed))
        assertEquals(listOf("Payment failed", "The reason is unknown. Try again or contact your card issuer.", "OK"),
            texts(ShadowDialog.getLatestDialog().window!!.decorView))
        tap(view(R.id.start_button))
        val orders = shadowOf(main).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, orders.component!!.className)
        assertEquals("Orders", orders.getStringExtra("EXTRA_PROFILE_SUBSCREEN"))
    }

    /** J38: the rider reports the chain of the bike as damaged. */
    @Test
    fun reportDamage() {
        rideAndReturnABike()
        val types = damageTypes()
        assertEquals(listOf("Bremser", "Kjede", "Punktering", "Lys", "Lås", "Something else"), (0 until 6).map { texts(types.getChildAt(it)).single() })
        val report = view<Button>(R.id.report_button)
        assertFalse(report.isEnabled)
        tap(types.getChildAt(1))
        tap(report)
        waitFor("the thanks") { texts(main.root()).takeIf { "Thank you! The damage has been reported." in it } }
        assertEquals("[\"dt-chain\"]", damageReport()["damageTypeIds"].toString())
        assertEquals("v-101", damageReport()["vehicleId"].asString)
    }

    /** J39: "something else": the rider describes the damage, which is kept for the report. */
    @Test
    fun describeADamageNotInTheList() {
        rideAndReturnABike()
        tap(damageTypes().getChildAt(5))
        waitFor("the description screen") { main.findViewById<EditText>(R.id.description_input) }.setText("The bell is missing")
        tap(view(R.id.submit_button))
        val types = waitFor("the description in the list") { main.findViewById<RecyclerView>(R.id.rv_broken_bike_items)?.takeIf { texts(it).lastOrNull() == "The bell is missing" } }
        tap(view(R.id.report_button))
        waitFor("the report") { backend.state.data.getAsJsonArray("damageReports") }
        assertEquals("The bell is missing", damageReport()["remark"].asString)
    }
}
