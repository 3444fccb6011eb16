package no.talrebex.bysykkel.event

import android.content.Context
import android.telephony.PhoneNumberUtils
import android.view.inputmethod.InputMethodManager
import androidx.core.os.ConfigurationCompat
import java.util.Locale

object KeyboardUtils {

    fun getInputMethodManager(context: Context): InputMethodManager =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    /**
     * Formats a phone number for display in the device's country; a number that cannot be
     * formatted is returned as given.
     */
    fun formatPhoneNumber(context: Context, phoneNumber: String): String {
        val country = ConfigurationCompat.getLocales(context.resources.configuration)[0]?.country
            ?: Locale.getDefault().country
        return PhoneNumberUtils.formatNumber(phoneNumber, country) ?: phoneNumber
    }
}
