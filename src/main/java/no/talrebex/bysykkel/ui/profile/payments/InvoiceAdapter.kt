/*
 * Feeds a list of invoices into rows. For each position it picks a completion state, then hands
 * the invoice, both date formats and the click handler to the row holder. The diff callback lets a
 * newly submitted list rebind only the rows that changed.
 */
package no.talrebex.bysykkel.ui.profile.payments

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import java.text.DateFormat

import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.model.Invoice
import no.talrebex.bysykkel.trondheim.R

internal class InvoiceAdapter(private val invoiceActionsHandler: InvoiceActionsHandler) : ListAdapter<Invoice, InvoiceViewHolder>(
    DIFF_CALLBACK
) {
    /**
     * Both formats are built once per adapter and shared by every row, rather than being created
     * on each bind.
     */
    private val dateFormat: DateFormat = TimeFormats.getLocalDateFormat()
    private val dateTimeFormat: DateFormat = TimeFormats.getLocalDateTimeFormat()

    override fun onBindViewHolder(holder: InvoiceViewHolder, position: Int) {
        val invoice = getItem(position)
        // A processing invoice shows as pending whatever its status. For example, a PAID invoice
        // still marked processing gets the clock icon.
        val state = if (invoice.isProcessing)
            CompletionState.PENDING
        else
            CompletionState.fromInvoiceStatus(invoice.invoiceStatus)
        holder.bind(invoice, state, dateFormat, dateTimeFormat, invoiceActionsHandler)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InvoiceViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(
                R.layout.invoices_item_layout,
                parent,
                false
        )
        return InvoiceViewHolder(view)
    }

    companion object {
        private val DIFF_CALLBACK: DiffUtil.ItemCallback<Invoice> = object : DiffUtil.ItemCallback<Invoice>() {
            // Rows are matched by token, so a status change on the same token counts as an update
            // to that row rather than a removal and insert.
            override fun areItemsTheSame(oldItem: Invoice, newItem: Invoice): Boolean {
                return oldItem.token == newItem.token
            }

            override fun areContentsTheSame(oldItem: Invoice, newItem: Invoice): Boolean {
                return oldItem == newItem
            }

        }
    }
}
