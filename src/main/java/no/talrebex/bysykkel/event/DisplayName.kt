package no.talrebex.bysykkel.event

import android.content.Context

/**
 * The name shown for a user who has only a phone number: the number, formatted for display.
 */
fun getDisplayName(context: Context, phoneNumber: String): String =
    KeyboardUtils.formatPhoneNumber(context, phoneNumber)
