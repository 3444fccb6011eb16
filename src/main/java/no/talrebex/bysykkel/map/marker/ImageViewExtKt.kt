/*
 * Tints an ImageView with a color given as a resource id, which is resolved against the view's own
 * context.
 */
@file:JvmName("ImageViewExtKt")

package no.talrebex.bysykkel.map.marker

import android.widget.ImageView

import androidx.core.content.ContextCompat

fun ImageView.applyColorFilter(color: Int) {
    setColorFilter(ContextCompat.getColor(context,color))
}
