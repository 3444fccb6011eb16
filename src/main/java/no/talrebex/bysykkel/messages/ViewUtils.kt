/*
 * Sets a list of views VISIBLE or GONE; the nullable variants do nothing for a null list.
 */
package no.talrebex.bysykkel.messages

import android.view.View

/** Visibility of several views at once. */
object ViewUtils {

    fun show(views: List<View>) {
        views.forEach { it.visibility = View.VISIBLE }
    }

    fun showViews(views: List<View>?) {
        views?.let { show(it) }
    }

    fun hideViews(views: List<View>?) {
        views?.forEach { it.visibility = View.GONE }
    }
}
