package no.talrebex.bysykkel.common.view

import androidx.databinding.BindingAdapter
import androidx.fragment.app.FragmentContainerView

/**
 * The visibility adapter under the name the main screen uses; see messages.binding.BindingAdapters.
 */
object BindingAdapters {
    @JvmStatic
    @BindingAdapter("bottomSheetVisible")
    fun setBottomSheetVisible(view: FragmentContainerView, visible: Boolean) {
        no.talrebex.bysykkel.messages.binding.BindingAdapters.setVisible(view, visible)
    }
}
