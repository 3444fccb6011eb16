package no.talrebex.bysykkel.model

import java.io.Serializable
import no.talrebex.bysykkel.fragment.PartnerFields

/** A partner organisation a system or a product is tied to, e.g. OBOS or Milan ATM. */
data class Partner(
    val partnerId: PartnerId = PartnerId.UNKNOWN,
    val name: String? = null
) : Serializable {

    companion object {

        fun from(partnerFields: PartnerFields): Partner =
            Partner(PartnerId.from(partnerFields.id), partnerFields.name)
    }
}
