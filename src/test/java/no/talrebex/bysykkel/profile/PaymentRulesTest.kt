/*
 * Robolectric tests of how the payments screen sorts, counts and labels orders and invoices. Each
 * test replaces a backend list with made-up entries through setList, opens a payments page, and
 * reads every list row as its texts. The tall-screen qualifier lets the RecyclerView lay out all
 * rows, because rows() sees only children that exist. A further test drives InvoicesViewModel
 * directly to check how a failed web payment result is reported.
 */
package no.talrebex.bysykkel.profile

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.payment.PaymentWebStatus
import no.talrebex.bysykkel.ui.profile.payments.InvoicesViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * Which orders and invoices count as unpaid, how each status reads, and which can be paid (a tall
 * screen, so that every row is laid out).
 */
@Config(qualifiers = "h1600dp")
class PaymentRulesTest : ProfileTest() {

    /**
     * Index 0 is the orders page; index 1 is reached by tapping "Invoices". The page is the child
     * fragment tagged "f" plus the index, returned once it is shown.
     */
    private fun page(index: Int): View {
        openProfile()
        click(R.id.account_payments)
        if (index == 1) clickText("Invoices")
        return waitFor("payments page $index") {
            profile.supportFragmentManager.findFragmentByTag("Payments")?.childFragmentManager
                ?.findFragmentByTag("f$index")?.view?.takeIf { it.isShown }
        }
    }

    /** Each list row as its texts (a shown button's label last). */
    private fun rows(page: View): List<List<String>> {
        // The invoices page uses a list with id recycler and the orders page one with id
        // orders_list, so the id is chosen by whichever exists.
        val list = page.findViewById<RecyclerView>(if (page.findViewById<View>(R.id.recycler) != null) R.id.recycler else R.id.orders_list)
        // childCount covers only laid-out rows, hence the tall screen set on the class.
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i) as ViewGroup
            textsIn(row)
        }
    }

    private fun setList(name: String, vararg items: JsonObject) {
        val list = backend.state.data.getAsJsonArray(name)
        // The backend's array is emptied in place and refilled, so the seed entries are gone and
        // only the given items remain.
        while (list.size() > 0) list.remove(0)
        items.forEach { list.add(it) }
    }

    private fun order(id: String, status: String, amount: Double) = JsonObject().apply {
        addProperty("__typename", "Order"); addProperty("id", id); addProperty("userId", "u-1"); addProperty("token", "tok-$id")
        addProperty("type", "TRIP"); addProperty("status", status); addProperty("amount", amount); addProperty("currency", "NOK")
        // The day comes from the id's last digit, so o3 is created later than o1. This matters for
        // newest-first sorting; ids with more than one digit would break the timestamp.
        addProperty("createdAt", "2026-10-0${id.last()}T10:00:00.000Z")
        // Only completed orders get a completion time; the others get JSON null.
        addProperty("completedAt", if (status == "COMPLETED") "2026-10-0${id.last()}T10:00:05.000Z" else null)
        add("orderLines", com.google.gson.JsonArray())
    }

    private fun invoice(id: String, status: String, cost: Double) = JsonObject().apply {
        addProperty("__typename", "Invoice"); addProperty("id", id); addProperty("userId", "u-1"); addProperty("type", "TRIP")
        addProperty("token", "tok-$id"); addProperty("status", status); addProperty("totalCost", cost); addProperty("totalLimit", 1000.0)
        addProperty("periodStart", "2026-11-01T00:00:00.000Z"); addProperty("periodEnd", "2026-11-30T23:59:59.000Z")
        // Only PAID invoices carry paidAt and completedAt, and those feed the "Paid on" label.
        addProperty("paidAt", if (status == "PAID") "2026-12-02T06:00:00.000Z" else null)
        addProperty("completedAt", if (status == "PAID") "2026-12-02T06:00:00.000Z" else null)
        addProperty("description", ""); add("items", com.google.gson.JsonArray())
    }

    /** The invoice payment page's answer: a failed payment ends as an error, not as paid. */
    @Test
    fun invoiceWebPaymentFailedIsNoSuccess() {
        logIn()
        val viewModel = InvoicesViewModel(app.bysykkelService)
        val results = mutableListOf<Any>()
        // the callback a payment waiting for its web page leaves (awaitWebPayment)
        InvoicesViewModel::class.java.getDeclaredField("webFlowCallback").apply { isAccessible = true }
            .set(viewModel, object : InvoicesViewModel.PaymentWebFlowCallback {
                override fun onError(err: Throwable) { results.add(err) }
                override fun onSuccess() { results.add("paid") }
            })
        // The status is passed by its enum name, as the page's answer arrives as a string.
        viewModel.onWebFlowResultReceived(PaymentWebStatus.FAILED.name)
        // single() also fails when the callback fired twice or not at all.
        assertTrue(results.toString(), results.single() is InvoicesViewModel.PaymentWebFlowFailed)
    }

    @Test
    fun ordersUnpaidFirstAndOnlyFailedOnesCount() {
        setList("orders", order("o1", "COMPLETED", 15.0), order("o2", "PAYMENT_FAILED", 30.0), order("o3", "CANCELLED", 49.0),
            order("o4", "PENDING_PAYMENT", 12.0), order("o5", "PAYMENT_FAILED", 20.0))
        val page = page(0)
        // Five orders give four rows, because the PENDING_PAYMENT one is left out.
        waitFor("the orders") { if (rows(page).size == 4) true else null }
        // Only the two PAYMENT_FAILED orders count: 30 + 20 = kr 50. The completed, cancelled and
        // pending orders are not included.
        assertEquals("2 unpaid orders, kr 50 in total", textsIn(page).first())
        // failed ones first, then completed and cancelled ones (newest first); one still being paid is not listed
        assertEquals(listOf("Payment failed", "Payment failed", "The purchase was cancelled.", "Paid on Oct 1, 2026, 10:00 AM"),
            rows(page).map { it[1] })
    }

    @Test
    fun invoicesPayableAndUnpaid() {
        // Six invoices, one of each status the test covers.
        setList("invoices", invoice("i1", "PAID", 45.0), invoice("i2", "OPEN", 60.0), invoice("i3", "VOID", 5.0),
            invoice("i4", "COLLECTION_FAILED", 25.0), invoice("i5", "DRAFT", 10.0), invoice("i6", "UNCOLLECTIBLE", 7.0))
        val page = page(1)
        waitFor("the invoices") { if (rows(page).size == 6) true else null }
        // a draft can be paid now, but only open and failed ones are unpaid
        assertEquals("2 unpaid invoices, kr 85 in total", textsIn(page).first())
        assertEquals(listOf(
            listOf("0 trips", "Nov 1, 2026 - Nov 30, 2026", "Awaiting payment", "kr 60", "Pay"),
            listOf("0 trips", "Nov 1, 2026 - Nov 30, 2026", "Payment failed", "kr 25", "Retry"),
            listOf("0 trips", "Nov 1, 2026 - Nov 30, 2026", "Paid on Dec 2, 2026, 6:00 AM", "kr 45"),
            listOf("0 trips", "Nov 1, 2026 - Nov 30, 2026", "The purchase was cancelled.", "kr 5"),
        ), rows(page).take(4))
        // The fifth row, the draft, offers "Pay now" even though it is not counted as unpaid.
        assertEquals("Pay now", rows(page)[4].last())
        // Two rows read as cancelled, the VOID invoice among them.
        assertEquals(2, rows(page).count { it.contains("The purchase was cancelled.") })
    }
}
