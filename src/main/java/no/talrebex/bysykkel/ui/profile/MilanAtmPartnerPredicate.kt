/*
 * Matches partners whose id is MILAN_ATM, for use with firstOrNull over partner lists.
 */
package no.talrebex.bysykkel.ui.profile

import no.talrebex.bysykkel.model.Partner
import no.talrebex.bysykkel.model.PartnerId

internal object MilanAtmPartnerPredicate : (Partner) -> Boolean {
    override fun invoke(partner: Partner): Boolean {
        return partner.partnerId == PartnerId.MILAN_ATM
    }
}
