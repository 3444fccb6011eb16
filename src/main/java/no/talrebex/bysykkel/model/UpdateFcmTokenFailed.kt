/*
 * Runtime exception that carries only a message about a failed FCM token update.
 */
package no.talrebex.bysykkel.model

class UpdateFcmTokenFailed(message: String) : RuntimeException(message)
