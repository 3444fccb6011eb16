/*
 * Fills one order row with the order's type, a status line, the formatted cost and a tinted
 * completion icon. The adapter calls bind for each position, and because holders are reused across
 * rows, every branch sets each view's visibility and click state explicitly instead of relying on
 * earlier values. Only completed orders are clickable, and a tap hands the order token to the
 * ReceiptOpener.
 */
package no.talrebex.bysykkel.ui.profile.payments

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import no.talrebex.bysykkel.event.PriceFormatter
import no.talrebex.bysykkel.model.OrderInfo
import no.talrebex.bysykkel.model.OrderStatus
import no.talrebex.bysykkel.trondheim.R

class OrderInfoViewHolder(
    itemView: View,
) : RecyclerView.ViewHolder(itemView) {
    private val typeView: TextView = itemView.findViewById(R.id.order_info_type)
    private val descriptionView: TextView = itemView.findViewById(R.id.order_info_description)
    private val costView: TextView = itemView.findViewById(R.id.order_info_cost)
    private val completionStateView: ImageView = itemView.findViewById(R.id.order_info_completion_state)

    fun bind(
        order: OrderInfo,
        completionState: CompletionState,
        dateTimeFormatter: DateFormat,
        receiptOpener: ReceiptOpener,
    ) {
        typeView.text = order.type.toReadableText(itemView.context)
        descriptionView.text = statusText(order, dateTimeFormatter)
        costView.text = PriceFormatter.format(order.itemCost)

        // image holds an icon resource and a color resource; an icon of 0 means the state has no
        // icon.
        val (icon, colorRes) = completionState.image
        if (icon != 0) {
            completionStateView.setImageResource(icon)
            val color = ColorStateList.valueOf(ContextCompat.getColor(itemView.context, colorRes))
            completionStateView.imageTintList = color
            completionStateView.visibility = View.VISIBLE
        } else {
            // GONE rather than INVISIBLE, so the row gives the icon's space back.
            completionStateView.visibility = View.GONE
        }

        // Both branches are needed: a holder that showed a completed order and is reused for a
        // pending one must lose its listener and clickability.
        if (completionState == CompletionState.COMPLETED) {
            itemView.isClickable = true
            itemView.isFocusable = true
            itemView.setOnClickListener { receiptOpener.onOrderTokenSelected(order.orderToken) }
        } else {
            itemView.isClickable = false
            itemView.isFocusable = false
            itemView.setOnClickListener(null)
        }
    }

    private fun statusText(
        info: OrderInfo,
        format: DateFormat,
    ): String =
        when (info.orderStatus) {
            // A completed order without a date yields an empty line rather than a partial message.
            OrderStatus.COMPLETED -> info.date?.let { itemView.context.getString(R.string.paid_on, format.format(it)) }.orEmpty()
            OrderStatus.PAYMENT_FAILED -> itemView.context.getString(R.string.platform_error_payment_failed)
            OrderStatus.PENDING_PAYMENT -> itemView.context.getString(R.string.processing_payment)
            OrderStatus.CANCELLED -> itemView.context.getString(R.string.platform_error_purchase_cancelled)
            else -> ""
        }
}
