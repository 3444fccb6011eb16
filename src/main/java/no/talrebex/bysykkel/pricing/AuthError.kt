package no.talrebex.bysykkel.pricing

/**
 * Errors related to authentication or authorization
 */
enum class AuthError {

    /**
     * Missing auth token header
     */
    MISSING_AUTH_TOKEN,

    /**
     * Invalid auth token
     */
    INVALID_AUTH_TOKEN,

    /**
     * The user must sign in
     */
    HTTP_UNAUTHORISED,

    /**
     * User is not allowed
     */
    HTTP_FORBIDDEN
}
