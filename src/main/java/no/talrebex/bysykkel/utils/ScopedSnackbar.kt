package no.talrebex.bysykkel.utils

import android.app.Activity
import com.google.android.material.snackbar.Snackbar
import no.talrebex.bysykkel.messages.SnackbarHelper

/**
 * A snackbar on the activity's content frame (see SnackbarHelper); duration is a Snackbar length
 * constant.
 */
object ScopedSnackbar {
    fun show(activity: Activity, description: String, icon: Int = 0, duration: Int = Snackbar.LENGTH_SHORT): Snackbar? =
        SnackbarHelper.showSnackbar(activity, description, icon, duration)
}
