/*
 * Robolectric tests of what the account tab offers to a user with a subscription: automatic
 * renewal, connecting a membership and giving away day passes, and a partner card tied to a season
 * product. Each test logs in and buys a product before opening the profile, so the tab loads with
 * that subscription. Backend JSON is changed before login where the scenario needs it, and results
 * are checked both on screen and in backendUser().
 */
package no.talrebex.bysykkel.profile

import android.content.DialogInterface
import android.widget.Button
import android.widget.EditText
import com.google.gson.JsonObject
import no.talrebex.bysykkel.trondheim.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J45, J49-J51: what the account tab offers with a subscription: renewal, OBOS, the Milan ATM card. */
class MembershipJobsTest : ProfileTest() {

    /**
     * This one button shows different labels as the membership state changes: connect, try again,
     * or give away.
     */
    private fun obosButton() = profile.findViewById<Button>(R.id.obos_action_btn)

    @Test
    fun j45_autoRenewalOnAndOff() {
        logIn()
        buySubscription("p-month")
        openProfile()
        // A new monthly subscription starts with renewal off.
        waitText("Automatic renewal is off.")
        clickText("Renew automatically")
        assertEquals("Turn on automatic renewal?", dialogTexts().first())
        tapDialog(DialogInterface.BUTTON_POSITIVE)
        // Only a prefix is matched, because the renewal date follows " on ".
        waitText("Renews for kr 149 on ")
        // Turning renewal on adds a scheduled renewal entry on the backend, and cancelling removes
        // it, leaving the list empty.
        assertEquals("ProductRenewalScheduled", backendUser().getAsJsonArray("productRenewals")[0].asJsonObject.get("__typename").asString)
        clickText("Cancel renewal")
        assertEquals("Turn off automatic renewal?", dialogTexts().first())
        tapDialog(DialogInterface.BUTTON_POSITIVE)
        waitText("Automatic renewal is off.")
        assertEquals(0, backendUser().getAsJsonArray("productRenewals").size())
    }

    @Test
    fun j49_obosConnectAndDisconnect() {
        logIn()
        buySubscription("p-day")
        openProfile()
        waitText("Connect your OBOS membership to get member benefits.")
        clickText("Connect OBOS membership")
        waitText("Your OBOS membership is connected.")
        // The label carries the number of passes left to give away; it starts at 2 here.
        assertEquals("Give away a day pass (2 left)", obosButton().text.toString())
        clickText("Disconnect OBOS membership")
        waitText("Connect your OBOS membership to get member benefits.")
        assertFalse(backendUser().get("isObosMember").asBoolean)
    }

    @Test
    fun j49_obosUnknownPhoneNumber() {
        // Removes the first registered member phone, which the test expects to be the user's
        // number, so connecting is refused.
        backend.state.data.getAsJsonArray("obosMemberPhones").remove(0)
        logIn()
        buySubscription("p-day")
        openProfile()
        clickText("Connect OBOS membership")
        waitText("Your phone number is not registered as an OBOS member.")
        assertEquals("Try again", obosButton().text.toString())
    }

    @Test
    fun j50_shareObosDayPass() {
        logIn()
        buySubscription("p-day")
        openProfile()
        clickText("Connect OBOS membership")
        waitText("Your OBOS membership is connected.")
        obosButton().performClick()
        val dialog = dialog()
        val share = dialog.findViewById<Button>(R.id.obos_share_dialog_share_button)
        dialog.findViewById<EditText>(R.id.obos_share_dialog_email_field).setText("not an address")
        // The share button stays disabled until the field holds a valid e-mail address.
        assertFalse(share.isEnabled)
        dialog.findViewById<EditText>(R.id.obos_share_dialog_email_field).setText("ola@example.com")
        share.performClick()
        waitText("The day pass was sent.")
        // Sending one pass leaves one entry in remainingGiveaways, and the button's count then
        // drops to 1.
        assertEquals(1, backendUser().getAsJsonArray("remainingGiveaways").size())
        waitFor("one day pass left") { if (obosButton().text.toString() == "Give away a day pass (1 left)") true else null }
    }

    @Test
    fun j51_milanAtmCardAddAndRemove() {
        // a season pass that comes with the Milan ATM partnership
        val partner = JsonObject().apply { addProperty("__typename", "Partner"); addProperty("id", "MILAN_ATM"); addProperty("name", "Milan ATM") }
        // The partner is added to the season product before login, so buying that product gives
        // the tab its partner card row.
        backend.state.data.getAsJsonArray("products").map { it.asJsonObject }.first { it.get("id").asString == "p-season" }
            .getAsJsonArray("partners").add(partner)
        logIn()
        buySubscription("p-season")
        openProfile()
        waitText("No ATM card added")
        click(R.id.milan_atm_row)
        val action = waitFor("the ATM card screen") { profile.findViewById<Button>(R.id.milan_atm_card_details_action_button)?.takeIf { it.isShown } }
        // The action stays disabled until all three inputs below are filled.
        assertFalse(action.isEnabled)
        profile.findViewById<EditText>(R.id.card_id_input).setText("42")
        profile.findViewById<EditText>(R.id.serial_input).setText("123456789")
        profile.findViewById<EditText>(R.id.pin_input).setText("rssmra85t10a562s")
        assertTrue(action.isEnabled)
        action.performClick()
        waitText("The ATM card was added.")
        waitText("123456789")
        // The card id typed as text is stored on the backend as the integer identificationNumber.
        assertEquals(42, backendUser().getAsJsonArray("partnerAccounts")[0].asJsonObject.get("identificationNumber").asInt)
        click(R.id.milan_atm_row)
        // After the card is added, the same action button must read "Remove".
        waitFor("the remove button") { profile.findViewById<Button>(R.id.milan_atm_card_details_action_button)?.takeIf { it.isShown && it.text.toString() == "Remove" } }
            .performClick()
        waitText("The ATM card was removed.")
        waitText("No ATM card added")
        // Removal leaves the backend's partnerAccounts list empty.
        assertEquals(0, backendUser().getAsJsonArray("partnerAccounts").size())
    }
}
