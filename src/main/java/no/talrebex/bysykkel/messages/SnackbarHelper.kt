/*
 * Shows styled snackbars inside an activity's content_frame coordinator layout: showSnackbar finds
 * that container, makeSnackbar styles the bar, then it is shown and returned so the caller can
 * dismiss it later.
 */
package no.talrebex.bysykkel.messages

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import no.talrebex.bysykkel.trondheim.R

object SnackbarHelper {
    private fun makeSnackbar(view: View, text: String, icon: Int, length: Int): Snackbar {
        val snackbar = Snackbar.make(view, text, length)
        val iconPadding = view.context.resources.getDimensionPixelSize(R.dimen.snackbar_icon_padding)
        val snackbarView = snackbar.view
        snackbarView.setBackgroundColor(ContextCompat.getColor(view.context, R.color.darkprimary))
        val textView = snackbarView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        // An icon of 0 means none; otherwise it sits left of the text with snackbar_icon_padding
        // between.
        if (icon != 0) {
            textView.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
            textView.compoundDrawablePadding = iconPadding
        }
        textView.maxLines = 3
        return snackbar
    }

    fun showSnackbar(rootActivity: Activity, text: String, icon: Int = 0, length: Int = Snackbar.LENGTH_SHORT): Snackbar? {
        // Returns null when the activity has no view with id content_frame, so callers keeping the
        // result must accept null.
        val view: CoordinatorLayout? = rootActivity.findViewById(R.id.content_frame)
        if (view == null) {
            timber.log.Timber.e("Can't show snackbar, root CoordinatorLayout was null")
            return null
        }
        val snackbar = makeSnackbar(view, text, icon, length)
        snackbar.show()
        return snackbar
    }
}
