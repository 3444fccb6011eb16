/*
 * Robolectric tests of the payments screen against the seed account: receipts and its unpaid order
 * on page 0, and invoices on page 1. They open rows, pay single items or all of them, and check
 * the shown texts, the URL opened, and the session user's unpaid flags. backend.state.billingPaid
 * decides whether a payment succeeds; when it is left unset, as in the _failed tests, the payment
 * fails. Waits use long timeouts and failure messages that list the texts on the page.
 */
package no.talrebex.bysykkel.profile

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.trondheim.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** J53-J57: receipts and unpaid orders, invoices, paying them. */
class PaymentsJobsTest : ProfileTest() {

    /** Opens Payments from the account tab; page 0 lists receipts, page 1 invoices. */
    private fun openPayments(page: Int): View {
        openProfile()
        click(R.id.account_payments)
        if (page == 1) clickText("Invoices")
        // The page is the child fragment tagged "f" plus its index inside the Payments fragment,
        // returned once it is shown.
        return waitFor("payments page $page") {
            profile.supportFragmentManager.findFragmentByTag("Payments")?.childFragmentManager
                ?.findFragmentByTag("f$page")?.view?.takeIf { it.isShown }
        }
    }

    private fun waitIn(page: View, text: String) =
        waitFor("\"$text\" on the page; shown: ${textsIn(page)}", 25_000) { if (textsIn(page).any { it.contains(text) }) true else null }

    /** Taps the list row that shows [text]. */
    private fun tapRow(page: View, text: String) {
        waitIn(page, text)
        // Depth-first search that returns the first TextView whose text contains the given text.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString().contains(text) -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var row = find(page)!!
        // Climbs from that text view to the RecyclerView's direct child, which is the row that
        // takes the click.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        idle()
    }

    /** The page the profile opened last, in a custom tab or the browser chooser. */
    private fun openedUrl(): String {
        val intent = startedIntent()
        // A browser chooser wraps the real intent in EXTRA_INTENT, so that is used when present;
        // otherwise the started intent itself is used.
        return ((intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: intent).data).toString()
    }

    /**
     * Waits until the view is both shown and enabled, so a click is not lost while a load is still
     * under way.
     */
    private fun button(page: View, id: Int) = waitFor("button") { page.findViewById<View>(id)?.takeIf { it.isShown && it.isEnabled } }

    @Test
    fun j53_receiptsAndOpenOne() {
        val page = openPayments(0)
        // The seed account has one failed order of kr 30.
        waitIn(page, "1 unpaid order, kr 30 in total")
        // the failed order first, then the paid one
        val rows = textsIn(page)
        assertTrue(rows.indexOf("Payment failed") < rows.indexOfFirst { it.startsWith("Paid on") })
        tapRow(page, "Paid on")
        // The receipt URL ends with the paid order's token.
        assertEquals("https://trondheim.bysykkel.example/receipt/ord-tok-2", openedUrl())
    }

    @Test
    fun j54_payUnpaidOrders_failed() {
        val page = openPayments(0)
        waitIn(page, "1 unpaid order")
        button(page, R.id.primary_button).performClick()
        // The pay button comes back once the attempt ends. Without billingPaid the order stays
        // failed and the session still reports unpaid orders.
        waitFor("the pay button back") { page.findViewById<View>(R.id.primary_button).takeIf { it.isShown } }
        assertTrue(textsIn(page).toString(), textsIn(page).containsAll(listOf("1 unpaid order, kr 30 in total", "Payment failed")))
        assertTrue(SessionState.instance.currentUser!!.hasUnpaidOrders)
    }

    @Test
    fun j54_payUnpaidOrders_paid() {
        backend.state.billingPaid = true
        val page = openPayments(0)
        waitIn(page, "1 unpaid order")
        button(page, R.id.primary_button).performClick()
        // The wait ends once no text mentions "unpaid" and no row reads "Payment failed".
        waitFor("the order paid; shown: ${textsIn(page)}") {
            if (textsIn(page).none { it.contains("unpaid") || it == "Payment failed" }) true else null
        }
        assertFalse(SessionState.instance.currentUser!!.hasUnpaidOrders)
    }

    @Test
    fun j55_invoicesAndOpenOne() {
        val page = openPayments(1)
        waitIn(page, "Awaiting payment")
        assertTrue(textsIn(page).any { it.startsWith("Paid on") })
        tapRow(page, "Awaiting payment")
        // The invoice URL ends with the open invoice's token.
        assertEquals("https://trondheim.bysykkel.example/invoice/inv-tok-2", openedUrl())
    }

    @Test
    fun j56_payOneInvoice_failed() {
        val page = openPayments(1)
        waitIn(page, "Awaiting payment")
        button(page, R.id.invoice_action_view).performClick()
        // The confirmation names the card on file by its last digits.
        assertTrue(dialogTexts().first().contains("4242"))
        tapDialog(DialogInterface.BUTTON_POSITIVE)
        waitIn(page, "Payment failed")
        waitToast("The card was declined.")
        // A failed invoice's action changes its label to "Retry".
        assertEquals("Retry", page.findViewById<TextView>(R.id.invoice_action_view).text.toString())
    }

    @Test
    fun j56_payOneInvoice_paid() {
        backend.state.billingPaid = true
        val page = openPayments(1)
        waitIn(page, "Awaiting payment")
        button(page, R.id.invoice_action_view).performClick()
        tapDialog(DialogInterface.BUTTON_POSITIVE)
        waitFor("the invoice paid") { if (!SessionState.instance.currentUser!!.hasUnpaidInvoices) true else null }
        // The seed already has one paid invoice, so two "Paid on" rows mean the open one was paid.
        waitFor("two paid rows; shown: ${textsIn(page)}") { if (textsIn(page).count { it.startsWith("Paid on") } == 2) true else null }
    }

    @Test
    fun j57_payAll() {
        backend.state.billingPaid = true
        val page = openPayments(1)
        waitIn(page, "Awaiting payment")
        button(page, R.id.primary_button).performClick()
        // The total in the pay-all dialog is the single open invoice's kr 60.
        assertTrue(dialogTexts().first().contains("kr 60"))
        tapDialog(DialogInterface.BUTTON_POSITIVE)
        // The pay-all button disappears once nothing is left to pay.
        waitFor("the pay button gone") { if (!page.findViewById<View>(R.id.primary_button).isShown) true else null }
        waitFor("two paid rows; shown: ${textsIn(page)}") { if (textsIn(page).count { it.startsWith("Paid on") } == 2) true else null }
    }
}
