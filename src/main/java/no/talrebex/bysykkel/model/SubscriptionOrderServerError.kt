/*
 * Carries a refused subscription order as a RuntimeException that holds both the backend's message
 * and its error code.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.PlaceSubscriptionOrderMutation

/** The backend refused to create a subscription order. */
class SubscriptionOrderServerError(message: String, val errorCode: String) : RuntimeException(message) {

    companion object {

        /**
         * Copies the message and code from the mutation's error branch unchanged.
         */
        fun from(error: PlaceSubscriptionOrderMutation.AsSubscriptionOrderError): SubscriptionOrderServerError =
            SubscriptionOrderServerError(error.message, error.code)
    }
}
