/*
 * Sets and tints a TextView's four relative compound drawables. applyCompoundDrawables builds all
 * four slots from its inputs, sizes them and installs them. The other two functions re-read the
 * installed drawables, tint the chosen slots from resources and reinstall them.
 */
package no.talrebex.bysykkel.event

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.core.content.ContextCompat

fun TextView.applyCompoundDrawables(
    vararg compoundDrawableInputs: CompoundDrawableInput
) {
    val drawables = arrayOfNulls<Drawable?>(4)
    val sizes = arrayOfNulls<DrawableSize?>(4)
    val tints = arrayOfNulls<ColorStateList?>(4)

    // Fill the arrays with the provided drawables, their sizes and tints
    for (compoundDrawableInput in compoundDrawableInputs) {
        // The alignment's ordinal picks the slot, so the enum's order must match start, top, end,
        // bottom. A later input with the same alignment overwrites an earlier one, and slots with
        // no input stay null.
        val ordinal = compoundDrawableInput.alignment.ordinal
        drawables[ordinal] = compoundDrawableInput.drawable
        sizes[ordinal] = compoundDrawableInput.size
        tints[ordinal] = compoundDrawableInput.tint
    }

    // Apply tints to the drawables that have a tint, and sizes to every drawable
    for (i in 0..3) {
        // Only tinted drawables are mutated. Every drawable is given bounds.
        val drawable = drawables[i]
        tints[i]?.let { tint ->
            drawable?.mutate()?.setTintList(tint)
        }
        // Bounds must be set here because setCompoundDrawablesRelative does not size drawables
        // itself. Without a size, the intrinsic width and height are used.
        drawable?.apply {
            sizes[i].let { size ->
                if (size == null) {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                } else {
                    setBounds(0, 0, size.width, size.height)
                }
            }
        }
    }

    // Set final drawables
    setCompoundDrawablesRelative(
        drawables[0],
        drawables[1],
        drawables[2],
        drawables[3]
    )
}

fun TextView.applyCompoundDrawableColors(vararg colorResIds: Int?) {
    val drawables = this.compoundDrawablesRelative

    for (i in 0..3) {
        // One value is read per slot, in start, top, end, bottom order, so fewer than four
        // arguments throws. A null or 0 leaves that slot's tint unchanged.
        colorResIds[i]?.takeIf { it != 0 }?.let { resId ->
            val color = ContextCompat.getColor(context, resId)
            drawables[i]?.mutate()?.setTint(color)
        }
    }

    this.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
}

fun TextView.applyCompoundDrawableColorStates(vararg colorStateLists: Int?) {
    val drawables = this.compoundDrawablesRelative

    for (i in 0..3) {
        colorStateLists[i]?.takeIf { it != 0 }?.let { resId ->
            val colorStateList = ContextCompat.getColorStateList(context, resId)
            drawables[i]?.mutate()?.setTintList(colorStateList)
        }
    }

    // Reapply drawables
    this.setCompoundDrawablesRelative(drawables[0], drawables[1], drawables[2], drawables[3])
}
