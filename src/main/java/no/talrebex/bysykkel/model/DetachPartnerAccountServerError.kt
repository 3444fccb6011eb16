/*
 * Turns the backend's detach-partner-account error answer into a throwable exception that carries
 * the server's message and error code.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.DetachPartnerAccountMutation

/** The backend refused to detach a partner account. */
class DetachPartnerAccountServerError(message: String, val errorCode: String) : RuntimeException(message) {

    companion object {

        /**
         * Copies message and code unchanged.
         */
        fun from(error: DetachPartnerAccountMutation.AsDetachPartnerAccountError): DetachPartnerAccountServerError =
            DetachPartnerAccountServerError(error.message, error.code)
    }
}
