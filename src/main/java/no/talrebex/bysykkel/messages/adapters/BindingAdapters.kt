package no.talrebex.bysykkel.messages.adapters

import android.widget.TextView
import androidx.databinding.BindingAdapter
import no.talrebex.bysykkel.messages.TextWithFormat

/**
 * The formatted-text adapter under the name the account screens use; see messages.binding.BindingAdapters.
 */
object BindingAdapters {
    @JvmStatic
    @BindingAdapter("formattedText")
    fun setFormattedText(view: TextView, value: TextWithFormat?) {
        no.talrebex.bysykkel.messages.binding.BindingAdapters.setTextWithFormat(view, value)
    }
}
