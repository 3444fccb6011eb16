/*
 * Turns the backend's attach-partner-account error answer into a throwable exception that carries
 * the server's message and error code.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.AttachPartnerAccountMutation

/** The backend refused to attach a partner account. */
class AttachPartnerAccountServerError(message: String, val errorCode: String) : RuntimeException(message) {

    companion object {

        /**
         * Copies message and code unchanged.
         */
        fun from(error: AttachPartnerAccountMutation.AsAttachPartnerAccountError): AttachPartnerAccountServerError =
            AttachPartnerAccountServerError(error.message, error.code)
    }
}
