package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.AttachPartnerAccountMutation
import no.talrebex.bysykkel.fragment.UserFields

/**
 * An account the user holds with a partner. Gson stores the subtype through
 * PartnerAccountTypeAdapterFactoryHolder.
 */
open class PartnerAccount {

    companion object {

        /** An account of a kind this app does not know becomes an UnknownPartnerAccount. */
        fun from(partnerAccount: UserFields.PartnerAccount): PartnerAccount {
            return partnerAccount.asMilanATMCard?.let { card ->
                MilanAtmCard(card.serialNumber ?: "", card.isValid, card.identificationNumber)
            } ?: UnknownPartnerAccount()
        }

        fun from(card: AttachPartnerAccountMutation.AsMilanATMCard): MilanAtmCard =
            MilanAtmCard(card.serialNumber ?: "", card.isValid, card.identificationNumber)
    }
}
