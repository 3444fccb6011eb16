package no.talrebex.bysykkel.event

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

/**
 * One compound drawable of a TextView: the drawable, its size (null keeps the intrinsic size),
 * its tint and the side it goes on.
 */
data class CompoundDrawableInput(
    val drawable: Drawable,
    val size: DrawableSize?,
    val tint: ColorStateList?,
    val alignment: DrawableAlignment
)
