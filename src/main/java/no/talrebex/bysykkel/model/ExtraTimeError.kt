/*
 * Turns the backend's refusal of extra minutes into a throwable exception that carries the
 * server's message and its typed error code.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.RequestTripAdditionalMinutesMutation
import no.talrebex.bysykkel.type.ExtraTimeErrorCode

/** The backend refused extra time; errorCode says why. */
class ExtraTimeError(message: String, val errorCode: ExtraTimeErrorCode) : RuntimeException(message) {

    companion object {

        /**
         * Copies the message, and passes the schema enum code through as is.
         */
        fun from(error: RequestTripAdditionalMinutesMutation.AsTripAdditionalMinutesError): ExtraTimeError =
            ExtraTimeError(error.message, error.code)
    }
}
