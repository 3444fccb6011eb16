/*
 * Builds a horizontal row of an image and a text in code, with no layout file. setAvailability
 * replaces both at once, and the enabled flag is passed down to both children as well as shown by
 * dimming the whole row.
 */
package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes

/**
 * A small availability badge for station rows: an icon followed by a count, e.g. a bike icon and
 * "4". Disabling it greys both out.
 */
class AvailabilityIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val icon = ImageView(context)
    private val count = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // The icon is added first, so it sits at the start of the row with the count after it.
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(count, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setAvailability(text: String, @DrawableRes iconRes: Int) {
        icon.setImageResource(iconRes)
        count.text = text
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        icon.isEnabled = enabled
        count.isEnabled = enabled
        // Alpha applies to the row as a whole, so it dims even if the icon and text have no
        // disabled look of their own.
        alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    private companion object {
        const val DISABLED_ALPHA = 0.4f
    }
}
