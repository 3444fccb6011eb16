package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragment.PaymentIntentChargeFields
import no.talrebex.bysykkel.type.PaymentErrorCode

/** The payment provider refused a charge; errorCode says why. */
class PaymentIntentServerError(message: String?, val errorCode: PaymentErrorCode) : RuntimeException(message) {

    companion object {

        /** A missing error or code becomes UNKNOWN__. */
        fun from(error: PaymentIntentChargeFields.AsPaymentIntentError?): PaymentIntentServerError =
            PaymentIntentServerError(error?.message, error?.errorCode ?: PaymentErrorCode.UNKNOWN__)
    }
}
