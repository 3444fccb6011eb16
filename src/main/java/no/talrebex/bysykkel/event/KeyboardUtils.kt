/*
 * Fetches the InputMethodManager system service; the plain cast throws if the context returns
 * null.
 */
package no.talrebex.bysykkel.event

import android.content.Context
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    fun getInputMethodManager(context: Context): InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
}
