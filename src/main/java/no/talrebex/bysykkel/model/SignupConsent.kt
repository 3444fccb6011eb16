package no.talrebex.bysykkel.model

/** The consents given when a product is bought or a code is redeemed. */
data class SignupConsent(val renewProduct: Boolean)
