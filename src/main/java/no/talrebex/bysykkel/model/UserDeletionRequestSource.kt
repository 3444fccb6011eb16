/*
 * Maps the remote deletion-request source onto the two local values, USER and ADMINISTRATOR. Null
 * or any other remote value gives null.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.RemoteUserDeletionRequestSource

enum class UserDeletionRequestSource {

    USER,
    ADMINISTRATOR;

    companion object {

        fun fromRemote(user: RemoteUserDeletionRequestSource?): UserDeletionRequestSource? {
            return when (user) {
                RemoteUserDeletionRequestSource.USER -> USER
                RemoteUserDeletionRequestSource.ADMINISTRATOR -> ADMINISTRATOR
                else -> null
            }
        }
    }

}
