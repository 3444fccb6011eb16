package no.talrebex.bysykkel.model

import androidx.annotation.StringRes
import no.talrebex.bysykkel.ApplyDiscountCodeMutation
import no.talrebex.bysykkel.trondheim.R

/**
 * A discount code was refused. Known codes carry a message of the app's own
 * (localizedDiscountMessage); for any other code isGenericDiscountError is set and the server's
 * message is the one to show.
 */
class DiscountCodeServerError(message: String, val errorCode: String) : RuntimeException(message) {

    val isGenericDiscountError: Boolean
        get() = errorCode !in MESSAGES

    @get:StringRes
    val localizedDiscountMessage: Int
        get() = MESSAGES[errorCode] ?: R.string.something_went_wrong

    companion object {
        private val MESSAGES = mapOf(
            "DISCOUNT_CODE_NOT_FOUND" to R.string.platform_error_value_code_unknown,
            "DISCOUNT_CODE_ALREADY_USED" to R.string.platform_error_value_code_used,
            "DISCOUNT_CODE_EXPIRED" to R.string.platform_error_value_code_expired
        )

        fun from(error: ApplyDiscountCodeMutation.AsDiscountCodeError): DiscountCodeServerError =
            DiscountCodeServerError(error.message, error.code)
    }
}
