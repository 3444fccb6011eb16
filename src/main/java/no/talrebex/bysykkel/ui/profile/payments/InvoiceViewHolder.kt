/*
 * Binds one invoice into a list row: title, period, status line, cost, completion icon and an
 * optional pay button. bind is the only public entry. It derives each text through private helpers
 * that branch on the invoice subtype and its status, and it wires row and button taps to the
 * handler passed in. Because holders are reused across positions, bind sets icon and button
 * visibility on both branches and replaces or clears listeners every call, so nothing from a
 * previously bound invoice remains.
 */
package no.talrebex.bysykkel.ui.profile.payments

import android.content.res.ColorStateList
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import java.text.DateFormat

import no.talrebex.bysykkel.event.PriceFormatter
import no.talrebex.bysykkel.model.Invoice
import no.talrebex.bysykkel.model.InvoiceItemTrip
import no.talrebex.bysykkel.model.InvoiceStatus
import no.talrebex.bysykkel.model.PenaltyInvoice
import no.talrebex.bysykkel.model.TripInvoice
import no.talrebex.bysykkel.trondheim.R

/**
 * Views are looked up once, when the holder is created. Each id must exist in
 * invoices_item_layout, or the non-null property assignment throws.
 */
internal class InvoiceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleView: TextView = itemView.findViewById(R.id.invoice_title)
    private val subtitleView: TextView = itemView.findViewById(R.id.invoice_subtitle)
    private val statusView: TextView = itemView.findViewById(R.id.invoice_status_description)
    private val costView: TextView = itemView.findViewById(R.id.invoice_cost)
    private val completionIcon: ImageView = itemView.findViewById(R.id.invoice_completion_state)
    private val actionButton: Button = itemView.findViewById(R.id.invoice_action_view)

    private fun notifyInvoiceClicked(invoiceActionsHandler: InvoiceActionsHandler, invoice: Invoice, view: View) {
        invoiceActionsHandler.onInvoiceClicked(invoice.token)
    }

    private fun notifyPayClicked(invoiceActionsHandler: InvoiceActionsHandler, invoice: Invoice, view: View) {
        invoiceActionsHandler.onPayClicked(invoice.id)
    }

    /**
     * Only called for payable invoices. DRAFT reads as pay now, COLLECTION_FAILED as retry, and
     * any other status as plain pay.
     */
    private fun getActionLabel(invoice: Invoice): String {
        return when (invoice.invoiceStatus) {
            InvoiceStatus.DRAFT                 -> itemView.context.getString(R.string.pay_now)
            InvoiceStatus.COLLECTION_FAILED     -> itemView.context.getString(R.string.retry)
            else                                -> itemView.context.getString(R.string.pay)
        }
    }

    /**
     * Processing is checked first, matching the adapter's pending icon. A draft trip invoice shows
     * its scheduled charge date, taken from periodEnd, and its total limit. A draft penalty shows
     * its own description. An unmatched status yields an empty string.
     */
    private fun getStatusText(invoice: Invoice, dateFormat: DateFormat, dateTimeFormat: DateFormat): String {
        val context = itemView.context
        return when {
            invoice.isProcessing                -> context.getString(R.string.processing_payment)
            invoice.invoiceStatus == InvoiceStatus.DRAFT      -> {
                when (invoice) {
                    is TripInvoice -> {
                        context.getString(
                                R.string.invoice_scheduled_charge_for_trips,
                                dateFormat.format(invoice.periodEnd),
                                PriceFormatter.formatCurrency(invoice.totalLimit)
                        )
                    }
                    is PenaltyInvoice -> { invoice.description }
                }
            }
            invoice.invoiceStatus == InvoiceStatus.OPEN         -> context.getString(R.string.awaiting_payment)
            invoice.invoiceStatus == InvoiceStatus.PAID         -> {
                // Precondition: a PAID invoice has paidAt set, since the !! throws otherwise.
                context.getString(
                    R.string.paid_on,
                    dateTimeFormat.format(invoice.paidAt!!)
                )
            }
            invoice.invoiceStatus == InvoiceStatus.COLLECTION_FAILED    -> { context.getString(R.string.platform_error_payment_failed) }
            invoice.invoiceStatus == InvoiceStatus.UNCOLLECTIBLE ||
            invoice.invoiceStatus == InvoiceStatus.VOID         -> { context.getString(R.string.platform_error_purchase_cancelled) }
            else -> ""
        }
    }

    /**
     * These whens have no else branch, so they compile only while TripInvoice and PenaltyInvoice
     * cover every Invoice. A new subtype needs a branch here and in the other whens.
     */
    private fun getPeriodText(invoice: Invoice, dateFormat: DateFormat): String {
        return when (invoice) {
            is TripInvoice -> {
                val start = dateFormat.format(invoice.periodStart)
                val end = dateFormat.format(invoice.periodEnd)
                // The comparison is done on the formatted strings, so a period that starts and
                // ends on the same day shows one date instead of a range.
                if (start == end) {
                    start
                } else "$start - $end"
            }
            is PenaltyInvoice -> {
                // Penalties show only their start date.
                itemView.context.getString(R.string.from_time, dateFormat.format(invoice.periodStart))
            }
        }
    }

    private fun getTitleText(invoice: Invoice): String {
        return when (invoice) {
            is TripInvoice -> {
                // Only trip items are counted, so other item kinds in the list do not raise the
                // number. The count both picks the plural form and fills it in.
                val numTrips = invoice.items.filterIsInstance<InvoiceItemTrip>().size
                itemView.context.resources.getQuantityString(
                        R.plurals.trips_plural,
                        numTrips,
                        numTrips
                )
            }
            is PenaltyInvoice -> { itemView.context.getString(R.string.penalty) }
        }
    }

    fun bind(invoice: Invoice, completionState: CompletionState, dateFormatter: DateFormat, dateTimeFormatter: DateFormat, invoiceActionsHandler: InvoiceActionsHandler) {
        titleView.text = getTitleText(invoice)
        subtitleView.text = getPeriodText(invoice, dateFormatter)
        statusView.text = getStatusText(invoice, dateFormatter, dateTimeFormatter)
        costView.text = PriceFormatter.formatCurrency(invoice.totalCost)

        val image = completionState.image
        val iconResId = image.iconResId
        val iconColorResId = image.iconColorResId
        // A zero icon id, as with UNKNOWN, hides the icon. Otherwise the tint is resolved from the
        // color resource on every bind.
        if (iconResId != 0) {
            completionIcon.setImageResource(iconResId)
            val colorStateList = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, iconColorResId))
            completionIcon.imageTintList = colorStateList
            completionIcon.visibility = View.VISIBLE
        } else {
            completionIcon.visibility = View.GONE
        }

        // The listener is replaced on each bind, so a tap always reports the token of the invoice
        // currently shown.
        itemView.setOnClickListener { view: View -> notifyInvoiceClicked(invoiceActionsHandler, invoice, view) }

        // While processing, the button stays visible but disabled. For non-payable rows the
        // listener is cleared as well as the button hidden, so a recycled row keeps no callback
        // for an earlier invoice.
        if (invoice.isPayable) {
            actionButton.visibility = View.VISIBLE
            actionButton.text = getActionLabel(invoice)
            actionButton.setOnClickListener { view -> notifyPayClicked(invoiceActionsHandler, invoice, view) }
            actionButton.isEnabled = !invoice.isProcessing
        } else {
            actionButton.visibility = View.GONE
            actionButton.setOnClickListener(null)
        }
    }
}
