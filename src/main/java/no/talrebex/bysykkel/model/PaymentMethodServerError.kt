/*
 * Turns a payment-method error from the remove mutation into an exception that carries its message
 * and error code.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.RemovePaymentMethodMutation
import no.talrebex.bysykkel.type.PaymentErrorCode

/** The backend refused to change the payment card. */
class PaymentMethodServerError(message: String, val errorCode: PaymentErrorCode) : RuntimeException(message) {

    companion object {

        /**
         * Copies both fields exactly as given.
         */
        fun from(error: RemovePaymentMethodMutation.AsPaymentMethodError): PaymentMethodServerError =
            PaymentMethodServerError(error.message, error.errorCode)
    }
}
