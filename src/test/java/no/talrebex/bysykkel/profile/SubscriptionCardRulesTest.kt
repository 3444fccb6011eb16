package no.talrebex.bysykkel.profile

import android.view.View
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import no.talrebex.bysykkel.trondheim.R
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The account tab's subscription card: which header, renewal note and renewal action each state of
 * the subscription and its latest renewal gives.
 */
class SubscriptionCardRulesTest : ProfileTest() {

    private fun iso(offsetDays: Int) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(System.currentTimeMillis() + offsetDays * 86_400_000L))

    /** The seed user's subscription becomes [productId] in [state] (none when null), its renewals [renewals]. */
    private fun given(productId: String?, state: String, vararg renewals: Pair<String, String>) {
        val subscriptions = backend.state.data.getAsJsonArray("subscriptions")
        while (subscriptions.size() > 0) subscriptions.remove(0)
        if (productId != null) subscriptions.add(JsonObject().apply {
            addProperty("__typename", "ProductSubscription"); addProperty("id", "s-$productId$state"); addProperty("userId", "u-1")
            addProperty("systemId", "trondheim"); addProperty("state", state); addProperty("productId", productId)
            addProperty("validFrom", iso(-1)); addProperty("validTo", iso(10))
        })
        backendUser().add("productRenewals", JsonArray().apply {
            renewals.forEach { (type, product) ->
                add(JsonObject().apply { addProperty("__typename", type); addProperty("productId", product); addProperty("scheduledAt", iso(10)) })
            }
        })
    }

    private fun shownText(id: Int) = profile.findViewById<TextView>(id).takeIf { it.visibility == View.VISIBLE }?.text?.toString()?.replace('\u00A0', ' ')

    /** Shows the account tab again (it fetches the user then) and waits for the card to read as expected. */
    private fun expect(header: String, note: String?, action: String?) {
        click(R.id.btn_account_info)
        profile.supportFragmentManager.popBackStackImmediate()
        waitFor("$header / $note / $action") {
            val noteShown = shownText(R.id.renewal_note)
            if (shownText(R.id.subscription_card_header) == header && (if (note == null) noteShown == null else noteShown?.startsWith(note) == true) &&
                shownText(R.id.renewal_cta) == action) true else null
        }
    }

    @Test
    fun renewalTextFollowsSubscriptionAndRenewal() {
        openProfile()
        given("p-month", "PENDING")
        expect("Månedspass", "Automatic renewal is off.", "Renew automatically")
        given("p-month", "PENDING", "ProductRenewalPending" to "p-month")
        expect("Månedspass", "Your subscription renews automatically when it ends.", "Cancel renewal")
        // an activated subscription counts only a scheduled renewal
        given("p-month", "ACTIVATED", "ProductRenewalPending" to "p-month")
        expect("Månedspass", null, null)
        given("p-month", "ACTIVATED", "ProductRenewalScheduled" to "p-month")
        expect("Månedspass", "Renews for kr 149 on ", "Cancel renewal")
        // a product that can't renew offers nothing
        given("p-day", "ACTIVATED")
        expect("Dagspass", null, null)
        // a failed renewal can still be turned off without a subscription
        given(null, "", "ProductRenewalFailed" to "p-month")
        expect("No active subscription", "Renewal of Månedspass failed.", "Cancel renewal")
        given("p-month", "DISABLED", "ProductRenewalScheduled" to "p-month")
        expect("Subscription disabled", null, null)
        // a season pass is absolute: valid to its end, no renewal action
        given("p-season", "ACTIVATED")
        expect("Sesongkort", null, null)
        waitText("Valid to ")
    }
}
