package no.talrebex.bysykkel.ui.views

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView

/**
 * The short privacy notice under an onboarding input ("we use your ... because ..."). It stays as
 * laid out until a screen hands it the notice text.
 */
class PrivacyBlurb @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Shows the notice textRes, resolved through the host activity.
     */
    fun show(@StringRes textRes: Int, activity: Activity) {
        text = activity.getString(textRes)
        visibility = View.VISIBLE
    }
}
