package no.talrebex.bysykkel.model

/** A payment provider's web page to open; the URL is empty when the session type is unknown. */
data class CheckoutSession(val redirectUrl: String)
