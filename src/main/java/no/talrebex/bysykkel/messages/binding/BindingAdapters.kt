package no.talrebex.bysykkel.messages.binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.BindingAdapter
import no.talrebex.bysykkel.messages.TextWithFormat

/**
 * Binding adapters shared by the layouts.
 */
object BindingAdapters {
    /**
     * true shows the view, false removes it from the layout (GONE).
     */
    @JvmStatic
    @BindingAdapter("visible")
    fun setVisible(view: View, visible: Boolean) {
        view.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Resource 0 clears the image.
     */
    @JvmStatic
    @BindingAdapter("imageResource")
    fun setImageResource(view: ImageView, resId: Int) {
        if (resId == 0) {
            view.setImageDrawable(null)
        } else {
            view.setImageResource(resId)
        }
    }

    /**
     * Shows text when set; otherwise the string resource formatted with args; otherwise nothing.
     */
    @JvmStatic
    @BindingAdapter("textWithFormat")
    fun setText(view: TextView, value: TextWithFormat?) {
        view.text = when {
            value == null -> ""
            value.text != null -> value.text
            value.stringResId != 0 -> view.context.getString(value.stringResId, *(value.args ?: emptyArray()))
            else -> ""
        }
    }
}
