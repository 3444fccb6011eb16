package no.talrebex.bysykkel.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import no.talrebex.bysykkel.model.PriceMatrixLine

/**
 * One line of the price table in the station details: the time range on the left and its price on
 * the right.
 */
class PriceMatrixItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val itemInfo = TextView(context)
    private val priceInfo = TextView(context).apply { gravity = Gravity.END }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(itemInfo, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(priceInfo, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun bind(line: PriceMatrixLine) {
        itemInfo.text = line.itemInfoText
        priceInfo.text = line.priceInfoText
    }
}
