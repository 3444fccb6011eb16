/*
 * Maps the remote penalty status onto the app's four penalty levels, declared from none through
 * the two warnings to blocked.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.RemotePenaltyStatus

enum class PenaltyStatus {
    NO_PENALTIES,
    WARNING,
    SEVERE_WARNING,
    BLOCKED;

    companion object {

        /** Null and unknown remote values count as no penalties. */
        fun fromRemote(status: RemotePenaltyStatus?): PenaltyStatus {
            // Each known remote level maps to the constant with the same name.
            return when (status) {
                RemotePenaltyStatus.WARNING -> WARNING
                RemotePenaltyStatus.SEVERE_WARNING -> SEVERE_WARNING
                RemotePenaltyStatus.BLOCKED -> BLOCKED
                else -> NO_PENALTIES
            }
        }
    }
}
