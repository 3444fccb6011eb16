package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicatorSpec
import com.google.android.material.progressindicator.IndeterminateDrawable
import no.talrebex.bysykkel.trondheim.R

/**
 * A submit button that can show a spinner while its request runs. Loading disables the button;
 * enabling it again (as the screens do when the request ends) removes the spinner.
 */
class LoadingButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = R.attr.materialButtonStyle
) : MaterialButton(context, attrs, defStyleAttr) {

    fun startLoading() {
        isEnabled = false
        val spec = CircularProgressIndicatorSpec(context, null)
        spec.indicatorColors = intArrayOf(currentTextColor)
        icon = IndeterminateDrawable.createCircularDrawable(context, spec)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The view constructor may call this before the icon exists; there is nothing to remove
        // then.
        if (enabled && icon is IndeterminateDrawable<*>) {
            icon = null
        }
    }
}
