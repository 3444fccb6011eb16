/*
 * Lays out, in code, an icon beside a vertical column of two texts; bind fills all three, while
 * setDetails can later change just the lower line. Selection and the enabled state are shown by
 * overriding the framework setters, so callers use the usual isSelected and isEnabled properties
 * and the row repaints itself.
 */
package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import no.talrebex.bysykkel.trondheim.R

/**
 * A selectable vehicle-category row in the station details: the category icon, a primary text (for
 * example "4 bikes") and a details text under it. The selected row is highlighted; a disabled row
 * is greyed out.
 */
class VehicleItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val icon = ImageView(context)
    private val primary = TextView(context)
    private val details = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val texts = LinearLayout(context).apply {
            orientation = VERTICAL
            addView(primary)
            addView(details)
        }
        addView(icon, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // Width 0 with weight 1 gives the text column all the space left after the icon, so long
        // texts wrap instead of widening the row.
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
            marginStart = resources.getDimensionPixelSize(R.dimen.availability_icons_spacing)
        })
    }

    fun bind(@DrawableRes iconRes: Int, primaryText: String, detailsText: String) {
        icon.setImageResource(iconRes)
        primary.text = primaryText
        // This goes through setDetails, so an empty details text hides the line here too.
        setDetails(detailsText)
    }

    /** An empty text hides the details line. */
    fun setDetails(detailsText: String) {
        details.text = detailsText
        details.visibility = if (detailsText.isEmpty()) GONE else VISIBLE
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setBackgroundColor(ContextCompat.getColor(context, R.color.selected_highlight))
        } else {
            // Null drops the highlight colour set above, leaving the row with no background.
            background = null
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        icon.isEnabled = enabled
        primary.isEnabled = enabled
        details.isEnabled = enabled
        // Child states are set one by one, since a LinearLayout does not pass its enabled state to
        // its children.
        alpha = if (enabled) 1f else DISABLED_ALPHA
    }

    private companion object {
        const val DISABLED_ALPHA = 0.4f
    }
}
