/*
 * Robolectric tests of the payment card screen: its description, replacing an expired card, a
 * failing card page, removal, and adding a card when none is on file. openCard() reaches the
 * screen from the account tab. completeCardPage() plays the card page's part: it fetches the
 * page's HTML, pulls out its result object and passes it to the fragment's JavaScript bridge.
 * backend.state.billingPaid and the backend's recorded operations decide the outcome and show
 * which call was made.
 */
package no.talrebex.bysykkel.profile

import android.content.DialogInterface
import android.webkit.WebView
import android.widget.TextView
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.pricing.TripState
import no.talrebex.bysykkel.pricing.UserStatus
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.payment.PaymentWebFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** J58, J59: the payment card screen; the card page is this machine's payment stand-in. */
class CardJobsTest : ProfileTest() {

    private fun openCard() {
        click(R.id.view_profile_payment_card_info)
        // Returns the description view once it is shown; until then the lambda yields null and the
        // wait goes on.
        waitFor("the card screen") { profile.findViewById<TextView>(R.id.card_description)?.takeIf { it.isShown } }
    }

    private fun cardText() = profile.findViewById<TextView>(R.id.card_description).text.toString()

    /**
     * Does what the card page does in a browser: loads it (the payment stand-in settles the session
     * then) and hands its result to the app's JavaScript bridge, which Robolectric's WebView can't run.
     */
    private fun completeCardPage() {
        // The card page is a PaymentWebFragment found by its tag, and null is returned until it
        // has been added.
        val page = waitFor("the card page") {
            profile.supportFragmentManager.findFragmentByTag("PaymentCardUpdateWeb") as PaymentWebFragment?
        }
        val webView = page.requireView().findViewById<WebView>(R.id.webview)
        // Fetching the loaded URL is the load itself, so the backend settles the card session
        // here.
        val html = URL(shadowOf(webView).lastLoadedUrl).readText()
        // The non-greedy pattern takes the first object literal assigned to result. Because '.'
        // does not match newlines, the object must sit on one line, and !! fails the test if it is
        // absent.
        val result = Regex("var result = (\\{.*?\\});").find(html)!!.groupValues[1]
        // The bridge is the object the fragment registered under the name "Android".
        val bridge = shadowOf(webView).getJavascriptInterface("Android") as PaymentWebFragment.JavascriptBridge
        bridge.purchaseFlowCompleted(result)
        // The result is handled when the fragment removes itself, so the test waits until it is no
        // longer added.
        waitFor("the card page closed") { if (page.isAdded) null else true }
    }

    @Test
    fun j58_replaceExpiredCard() {
        // The seed card is marked expired before the tab loads.
        backendUser().getAsJsonObject("paymentMethod").addProperty("expired", true)
        openProfile()
        openCard()
        // an expired card says so, with its expiry
        assertEquals("Visa ending in 4242. Expired 12/30.", cardText())
        // This makes the card page succeed; without it, as in j58_cardPageFails, the page yields a
        // failure.
        backend.state.billingPaid = true
        clickText("Change card")
        completeCardPage()
        // A card is already on file, so the app must call the replace operation.
        assertTrue("a card on file is replaced", "ReplacePaymentMethod" in backend.operations)
        waitToast("The card was added.")
        assertEquals("Visa ending in 4242", cardText())
        // After the update the session's user must no longer report an expired card.
        assertFalse(SessionState.instance.currentUser!!.paymentMethodExpired())
    }

    @Test
    fun j58_cardPageFails() {
        openProfile()
        openCard()
        clickText("Change card")
        completeCardPage()
        waitToast("Adding the card failed.")
    }

    @Test
    fun j59_removeCard() {
        openProfile()
        openCard()
        // not with an unpaid order
        assertFalse(profile.findViewById<TextView>(R.id.card_secondary_action_btn).isEnabled)
        profile.onBackPressed()
        backend.state.billingPaid = true
        click(R.id.account_payments)
        clickText("Pay")
        // The wait ends only when both the session user and UserStatus report no unpaid orders.
        waitFor("the order paid") { if (SessionState.instance.currentUser!!.hasUnpaidOrders || UserStatus.hasUnpaidOrders.value!!) null else true }
        profile.onBackPressed()
        openCard()
        // The screen is opened again, and the wait continues until the remove button becomes
        // enabled.
        waitFor("removal allowed") { true.takeIf { profile.findViewById<TextView>(R.id.card_secondary_action_btn).isEnabled } }
        clickText("Remove")
        assertTrue(dialogTexts().contains("Do you want to remove this card?"))
        tapDialog(DialogInterface.BUTTON_POSITIVE)
        waitToast("The card was removed.")
        // Removal clears the backend's paymentMethod to JSON null.
        assertTrue(backendUser().get("paymentMethod").isJsonNull)
        assertEquals("Add payment card", profile.findViewById<TextView>(R.id.card_action_btn).text.toString())
        // with no card on file the button adds one
        clickText("Add payment card")
        waitFor("the card added, not replaced") { true.takeIf { "AddPaymentMethod" in backend.operations } }
        // With no card on file, the app must use the add operation and never the replace one.
        assertFalse("ReplacePaymentMethod" in backend.operations)
    }

    /** Removal is locked while a trip is active, and stays locked when it ends. */
    @Test
    fun cardNotRemovableDuringTrip() {
        // All orders are marked completed first, so no unpaid order disables removal.
        backend.state.data.getAsJsonArray("orders").forEach { it.asJsonObject.addProperty("status", "COMPLETED") }
        openProfile()
        mainController.pause().stop()
        openCard()
        val remove = profile.findViewById<TextView>(R.id.card_secondary_action_btn)
        assertTrue(remove.isEnabled)
        // A non-null trip in TripState stands for a ride in progress.
        TripState.setTrip(Trip(id = "trip-9"))
        waitFor("removal locked") { if (remove.isEnabled) null else true }
        TripState.setTrip(null)
        // idle() lets any update from clearing the trip run before the check, which expects the
        // button to stay disabled.
        idle()
        assertFalse(remove.isEnabled)
    }
}
