package no.talrebex.bysykkel.model

/** The token the backend returns for a phone verification request. */
data class VerificationToken(val token: String?)
