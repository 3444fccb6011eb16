/*
 * Converts partner ids to and from the remote PartnerType enum, in both directions.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.PartnerType

enum class PartnerId {
    UNKNOWN,
    OBOS,
    MILAN_ATM;

    fun toRemote(): PartnerType {
        return when (this) {
            OBOS -> PartnerType.OBOS
            MILAN_ATM -> PartnerType.MILAN_ATM
            // UNKNOWN goes out as the remote catch-all, and from maps that back to UNKNOWN, so the
            // round trip holds.
            UNKNOWN -> PartnerType.UNKNOWN__
        }
    }

    companion object {

        fun from(partnerType: PartnerType?): PartnerId {
            return when (partnerType) {
                PartnerType.OBOS -> OBOS
                PartnerType.MILAN_ATM -> MILAN_ATM
                else -> UNKNOWN
            }
        }
    }
}
