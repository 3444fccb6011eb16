/*
 * Maps invoice and order statuses onto a small set of display states, each carrying the icon and
 * tint that a list row shows for it. The two companion functions are the entry points, and callers
 * pass the resulting state's image on to the row view.
 */
package no.talrebex.bysykkel.ui.profile.payments

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import no.talrebex.bysykkel.model.InvoiceStatus
import no.talrebex.bysykkel.model.OrderStatus
import no.talrebex.bysykkel.trondheim.R

enum class CompletionState(val image: CompletionStateImage ) {
    COMPLETED(CompletionStateImage(R.drawable.confirmation, R.color.order_completed_color)),
    PENDING(CompletionStateImage(R.drawable.ic_clock, R.color.icon_inactive_on_neutral)),
    WARNING(CompletionStateImage(R.drawable.ic_warning, R.color.warning_color)),
    CANCELLED(CompletionStateImage(R.drawable.ic_close_alt, R.color.icon_inactive_on_neutral)),
    /**
     * Both ids are zero, so the row hides the icon and never looks up a color for this state.
     */
    UNKNOWN(image= CompletionStateImage(0, 0)),
    ;

    companion object {
        /**
         * OPEN and COLLECTION_FAILED both show the warning icon, and UNCOLLECTIBLE and VOID both
         * show as cancelled. Any status not listed falls to UNKNOWN.
         */
        fun fromInvoiceStatus(invoiceStatus: InvoiceStatus) : CompletionState {
            return when (invoiceStatus) {
                InvoiceStatus.PAID                  -> CompletionState.COMPLETED
                InvoiceStatus.OPEN                  -> CompletionState.WARNING
                InvoiceStatus.DRAFT                 -> CompletionState.PENDING
                InvoiceStatus.COLLECTION_FAILED     -> CompletionState.WARNING
                InvoiceStatus.UNCOLLECTIBLE         -> CompletionState.CANCELLED
                InvoiceStatus.VOID                  -> CompletionState.CANCELLED
                else                                -> CompletionState.UNKNOWN
            }
        }
        /**
         * The three in-progress statuses CREATED, PENDING_PAYMENT and PENDING_REFUND all collapse
         * into PENDING.
         */
        fun fromOrderStatus(orderStatus: OrderStatus) : CompletionState {
            return when (orderStatus) {
                OrderStatus.COMPLETED               -> CompletionState.COMPLETED
                OrderStatus.CREATED                 -> CompletionState.PENDING
                OrderStatus.PENDING_PAYMENT         -> CompletionState.PENDING
                OrderStatus.PAYMENT_FAILED          -> CompletionState.WARNING
                OrderStatus.PENDING_REFUND          -> CompletionState.PENDING
                OrderStatus.CANCELLED               -> CompletionState.CANCELLED
                else                                -> CompletionState.UNKNOWN
            }
        }
    }

    // Icon and tint shown for a state; an icon id of 0 means no icon is shown.
    data class CompletionStateImage(@DrawableRes val iconResId: Int, @ColorRes val iconColorResId: Int)
}
