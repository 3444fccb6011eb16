package no.talrebex.bysykkel.model

/** A user who has just logged in, with the API token the backend issued for the session. */
data class AuthenticatedUser(val user: User, val token: String)
