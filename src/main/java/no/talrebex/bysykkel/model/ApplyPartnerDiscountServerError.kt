package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.ApplyPartnerDiscountMutation

/** The backend refused a partner discount; the message is the server's, shown as is. */
class ApplyPartnerDiscountServerError(message: String, val errorCode: String) : RuntimeException(message) {

    companion object {

        fun from(error: ApplyPartnerDiscountMutation.AsPartnerDiscountError): ApplyPartnerDiscountServerError =
            ApplyPartnerDiscountServerError(error.message, error.code)
    }
}
