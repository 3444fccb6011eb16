/*
 * Partner account data class whose partnerId defaults to PartnerId.UNKNOWN.
 */
package no.talrebex.bysykkel.model

data class UnknownPartnerAccount(val partnerId: PartnerId = PartnerId.UNKNOWN) : PartnerAccount()
