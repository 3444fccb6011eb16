/*
 * Reserves room below each row and paints a divider there. getItemOffsets and onDraw both skip the
 * adapter's last position, so they agree on which rows get one.
 */
package no.talrebex.bysykkel.common.decoration

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider drawable under every row but the last, inset by the given start and end
 * margins in pixels.
 */
class LineDividerDecoration(
    context: Context,
    @DrawableRes dividerRes: Int,
    private val marginStart: Int,
    private val marginEnd: Int
) : RecyclerView.ItemDecoration() {

    private val divider: Drawable? = ContextCompat.getDrawable(context, dividerRes)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With 5 items the last position is 4; with no adapter the count is 0 and the last
        // position is -1.
        val isLast = position == (parent.adapter?.itemCount ?: 0) - 1
        outRect.set(0, 0, 0, if (isLast) 0 else divider?.intrinsicHeight ?: 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        // Horizontal span of the divider, e.g. width 1080, no padding, margins 48 and 16: left 48,
        // right 1064.
        val left = parent.paddingLeft + marginStart
        val right = parent.width - parent.paddingRight - marginEnd
        val lastPosition = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (parent.getChildAdapterPosition(child) == lastPosition) {
                continue
            }
            // Starts below the child's bottom margin, inside the space getItemOffsets added, so
            // the divider does not cover the row.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            divider.setBounds(left, top, right, top + divider.intrinsicHeight)
            divider.draw(canvas)
        }
    }
}
