package no.talrebex.bysykkel.event

import android.os.IBinder
import android.view.inputmethod.InputMethodManager

object SoftInputHelper {

    /** Hides the soft keyboard shown for the window that owns the token. */
    fun hideSoftInput(inputMethodManager: InputMethodManager, windowToken: IBinder?) {
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    }
}
