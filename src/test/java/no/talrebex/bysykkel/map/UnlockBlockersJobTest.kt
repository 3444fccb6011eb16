package no.talrebex.bysykkel.map

import android.content.Intent
import android.view.View
import android.widget.Button
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.location.LocationConsentActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** J27: the sheet's button for each thing that blocks an unlock opens the screen that fixes it. */
class UnlockBlockersJobTest : MapScreenTest() {

    private val user: JsonObject get() = backend.state.data.getAsJsonArray("users")[0].asJsonObject

    /** Opens Torvet's sheet as the user now is, taps the button labelled [button] and returns what it started. */
    private fun fix(button: Int, loggedIn: Boolean = false): Intent {
        openMainScreen(loggedIn)
        tapStation(TORVET)
        val action = view<Button>(R.id.action_button)
        waitFor("the ${app.getString(button)} button") { action.takeIf { it.visibility == View.VISIBLE && it.text == app.getString(button) } }
        action.performClick()
        return waitFor("the screen that fixes it") { shadowOf(main).nextStartedActivity }
    }

    private fun Intent.profileScreen(): String? {
        assertEquals(ProfileActivity::class.java.name, component?.className)
        return getStringExtra("EXTRA_PROFILE_SUBSCREEN")
    }

    @Test
    fun fixWhatBlocksAnUnlock() {
        // The seed user has an open invoice (it blocks where the system suspends debtors), an unpaid
        // order and no subscription. The system's settings are read once, as the app starts.
        backend.state.data.getAsJsonObject("system").addProperty("suspendDebtorEnabled", true)
        assertEquals("Invoices", fix(R.string.resolve).profileScreen())

        backend.state.data.getAsJsonArray("invoices").forEach { it.asJsonObject.addProperty("status", "PAID") }
        assertEquals("Orders", fix(R.string.resolve).profileScreen())

        user.addProperty("penaltyStatus", "BLOCKED")
        assertEquals("Intercom", fix(R.string.resolve).profileScreen())
        user.addProperty("penaltyStatus", "NO_PENALTIES")

        backend.state.billingPaid = true
        logIn()
        await(app.bysykkelService.getUnpaidOrders())
        val purchase = fix(R.string.buy_subscription, loggedIn = true)
        assertEquals(OnboardingActivity::class.java.name, purchase.component?.className)
        assertTrue(purchase.getBooleanExtra("key_is_product_purchase", false))

        val order = await(app.bysykkelService.placeSubscription("p-day"))
        await(app.bysykkelService.payOrderCharge(order.orderId, false))
        user.add("paymentMethod", JsonNull.INSTANCE)
        assertEquals("PaymentMethod", fix(R.string.add_card).profileScreen())

        // Ready to ride but the location is unknown: the arrow starts the location checks.
        user.add("paymentMethod", JsonObject().apply {
            addProperty("__typename", "Card"); addProperty("displayBrand", "Visa"); addProperty("last4", "4242")
            addProperty("expiresAt", "12/30"); addProperty("expired", false)
        })
        openMainScreen()
        tapStation(TORVET)
        waitFor("the location hint") { sheetTexts().takeIf { app.getString(R.string.location_unknown) in it } }
        view<View>(R.id.bottom_text_action_btn).performClick()
        assertEquals(LocationConsentActivity::class.java.name, waitFor("the consent screen") { shadowOf(main).nextStartedActivity }.component?.className)
    }
}
