/*
 * Records when a member's account deletion was requested and by whom, converted from the remote
 * record, where a null record yields null.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragment.UserFields
import java.util.Date

data class UserDeletionRequest(
        val requestedAt: Date,
        val source: UserDeletionRequestSource?
) {

    companion object {

        fun fromRemote(user: UserFields.DeletionRemote?): UserDeletionRequest? {
            return user?.run { UserDeletionRequest(requestedAt, UserDeletionRequestSource.fromRemote(source)) }
        }
    }

}
