/*
 * Feeds a list of OrderInfo records into RecyclerView rows built from order_info_item_layout.
 * ListAdapter diffs each new list against the old one on a background thread, matching rows by
 * orderToken and redrawing a row only when the two records differ by equals. Each bind derives the
 * row's CompletionState from the order status and passes the shared date format and receipt opener
 * to the holder.
 */
package no.talrebex.bysykkel.ui.profile.payments

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import java.text.DateFormat
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.model.OrderInfo
import no.talrebex.bysykkel.trondheim.R

class OrderInfoAdapter(
    private val receiptOpener: ReceiptOpener,
) : ListAdapter<OrderInfo, OrderInfoViewHolder>(DIFF_CALLBACK) {
    /**
     * Created once per adapter and reused for every row instead of being built on each bind.
     */
    private val dateTimeFormat: DateFormat = TimeFormats.getLocalDateTimeFormat()

    override fun onBindViewHolder(
        holder: OrderInfoViewHolder,
        position: Int,
    ) {
        val invoice = getItem(position)
        holder.bind(
            invoice,
            CompletionState.fromOrderStatus(invoice.orderStatus),
            dateTimeFormat,
            receiptOpener,
        )
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): OrderInfoViewHolder {
        // Inflates with the parent's context so the row picks up the parent's theme; attachToRoot
        // is false because RecyclerView attaches the view itself.
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.order_info_item_layout, parent, false)
        return OrderInfoViewHolder(view)
    }

    companion object {
        private val DIFF_CALLBACK =
            object : DiffUtil.ItemCallback<OrderInfo>() {
                // Same token means the same order, so a status change animates as an update of
                // that row rather than a remove and insert.
                override fun areItemsTheSame(
                    oldItem: OrderInfo,
                    newItem: OrderInfo,
                ) = oldItem.orderToken == newItem.orderToken

                override fun areContentsTheSame(
                    oldItem: OrderInfo,
                    newItem: OrderInfo,
                ) = oldItem == newItem
            }
    }
}
