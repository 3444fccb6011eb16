package no.talrebex.bysykkel.event

import android.content.Context
import android.telephony.PhoneNumberUtils
import androidx.core.os.ConfigurationCompat
import java.util.Locale

/**
 * The name shown for a user who has only a phone number: the number formatted for display in the
 * device's country; a number that cannot be formatted is returned as given.
 */
fun getDisplayName(context: Context, phoneNumber: String): String {
    val country = ConfigurationCompat.getLocales(context.resources.configuration)[0]?.country
        ?: Locale.getDefault().country
    return PhoneNumberUtils.formatNumber(phoneNumber, country) ?: phoneNumber
}
