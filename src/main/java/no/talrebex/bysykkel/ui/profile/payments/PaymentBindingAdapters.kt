/*
 * Static data binding adapters for the payment screens, each tied to a custom layout attribute.
 * They size a top drawable, set text from an optional resource id, map the view models' button
 * enums onto View visibility, and build plural summaries of unpaid items with PriceFormatter.
 * @JvmStatic lets the generated binding code call them as static methods.
 */
package no.talrebex.bysykkel.ui.profile.payments

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.databinding.BindingAdapter
import kotlin.math.roundToInt
import no.talrebex.bysykkel.event.PriceFormatter
import no.talrebex.bysykkel.trondheim.R

object PaymentBindingAdapters {
    @JvmStatic
    @BindingAdapter("rlqt_drawable_top")
    fun setCompoundDrawableTop(tv: TextView, drawable: Drawable?) {
        // Scales the drawable to a fixed width while keeping its aspect ratio. For example, an
        // intrinsic size of 200 wide by 100 high gives a ratio of 0.5, so a 300 px width yields a
        // height of 150. A null drawable gives a ratio of 0.
        val ratio = drawable?.run { this.intrinsicHeight.toDouble() / this.intrinsicWidth } ?: 0.0
        val size = tv.context.resources.getDimensionPixelSize(R.dimen.payments_list_empty_image_width)
        val h = (size * ratio).roundToInt()

        // Bounds must be set explicitly because setCompoundDrawablesRelative draws with the
        // drawable's existing bounds.
        drawable?.setBounds(0, 0, size, h)
        tv.setCompoundDrawablesRelative(null, drawable, null, null)
    }

    @JvmStatic
    @BindingAdapter("txt")
    fun setTextResId(textView: TextView, @StringRes resId: Int?) {
        // Null and 0 both clear the text, since 0 is never a valid resource id.
        if (resId == null || resId == 0)
            textView.text = ""
        else
            textView.setText(resId)
    }

    @JvmStatic
    @BindingAdapter("rlqt_invoices_button_visibility")
    fun setInvoicesButtonVisibility(button: Button, visibility: InvoicesViewModel.PaymentButtonVisibility) {
        // INVISIBLE keeps the button's layout space while progress is shown, and GONE removes it
        // from the layout.
        button.visibility = when(visibility) {
            InvoicesViewModel.PaymentButtonVisibility.VISIBLE -> View.VISIBLE
            InvoicesViewModel.PaymentButtonVisibility.HIDDEN_FOR_PROGRESS -> View.INVISIBLE
            InvoicesViewModel.PaymentButtonVisibility.HIDDEN -> View.GONE
        }
    }

    @JvmStatic
    @BindingAdapter("rlqt_unpaid_invoices_summary")
    fun setUnpaidInvoicesSummary(textView: TextView, unpaidInvoicesWarningSummary: InvoicesViewModel.UnpaidInvoicesWarningSummary) {
        // The count is passed twice: first to pick the plural form, then as a format argument
        // along with the formatted total.
        val text = textView.context.resources.getQuantityString(
            R.plurals.unpaid_invoices_summary,
            unpaidInvoicesWarningSummary.unpaidInvoicesCount,
            unpaidInvoicesWarningSummary.unpaidInvoicesCount,
            PriceFormatter.format(unpaidInvoicesWarningSummary.totalUnpaidAmount))

        textView.text = text
    }

    @JvmStatic
    @BindingAdapter("rlqt_orders_button_visibility")
    fun setButtonState(button: Button, visibility: OrdersInfoViewModel.ButtonVisibility) {
        button.visibility = when(visibility) {
            OrdersInfoViewModel.ButtonVisibility.VISIBLE -> View.VISIBLE
            OrdersInfoViewModel.ButtonVisibility.HIDDEN_FOR_PROGRESS -> View.INVISIBLE
            OrdersInfoViewModel.ButtonVisibility.HIDDEN -> View.GONE
        }
    }

    @JvmStatic
    @BindingAdapter("rlqt_unpaid_orders_summary")
    fun setWarningSummary(textView: TextView, unpaidOrdersWarningSummary: OrdersInfoViewModel.UnpaidOrdersWarningSummary) {
        // Same pattern as the invoices summary: the count picks the plural form and is also
        // formatted into the text.
        val text = textView.context.resources.getQuantityString(
            R.plurals.unpaid_orders_summary,
            unpaidOrdersWarningSummary.unpaidOrdersCount,
            unpaidOrdersWarningSummary.unpaidOrdersCount,
            PriceFormatter.format(unpaidOrdersWarningSummary.totalUnpaidAmount))

        textView.text = text
    }

}
