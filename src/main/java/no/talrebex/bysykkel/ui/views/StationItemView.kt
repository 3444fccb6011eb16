/*
 * Compound row showing an availability icon beside a styled count. The layout is inflated into
 * this LinearLayout and its two children are looked up once; setAvailability then updates them.
 */
package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.text.SpannedString
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import no.talrebex.bysykkel.trondheim.R

class StationItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val icon: ImageView

    private val numAvailable: TextView

    init {
        View.inflate(context, R.layout.station_details_item_view, this)
        icon = findViewById<View>(R.id.icon) as ImageView
        numAvailable = findViewById<View>(R.id.num_available) as TextView
    }

    fun setAvailability(iconRes: Int, availability: SpannedString) {
        icon.setImageResource(iconRes)
        numAvailable.text = availability
    }

    /**
     * Passes the enabled state to both children, so their state-dependent drawables and text
     * colours follow the row.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        icon.isEnabled = enabled
        numAvailable.isEnabled = enabled
    }
}
