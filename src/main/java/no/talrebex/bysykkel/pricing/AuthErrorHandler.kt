package no.talrebex.bysykkel.pricing

import com.apollographql.apollo.exception.ApolloHttpException
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import no.talrebex.bysykkel.model.UipPlatformError
import java.net.HttpURLConnection

class AuthErrorHandler  {

    /**
     * Subject used to notify auth-related issues, i.e. problems related to
     * authentication or authorization.
     */
    private val authErrorSubject: PublishSubject<AuthError> = PublishSubject.create()

    val authErrors: PublishSubject<AuthError>
        get() = authErrorSubject

    /**
     * Inspect server call failure, and if error is an auth error, roughly
     * translate into [AuthError], and notify [authErrorSubject].
     *
     * @param t The failure of the server call
     */
    fun handleError(t: Throwable) {
        // Only two platform error codes count as auth errors, and any other code yields null.
        val authError = if (t is UipPlatformError) {
            when (t.serverErrorCode) {
                UipPlatformError.ServerErrorCode.ERR_MISSING_AUTH_TOKEN ->
                    AuthError.MISSING_AUTH_TOKEN
                UipPlatformError.ServerErrorCode.ERR_INVALID_AUTH_TOKEN ->
                    AuthError.INVALID_AUTH_TOKEN
                else ->
                    null
            }
        } else if (t is ApolloHttpException) {
            // HTTP 401 maps to HTTP_UNAUTHORISED and 403 to HTTP_FORBIDDEN. Other status codes are
            // ignored.
            when (t.code()) {
                HttpURLConnection.HTTP_UNAUTHORIZED ->
                    AuthError.HTTP_UNAUTHORISED
                HttpURLConnection.HTTP_FORBIDDEN ->
                    AuthError.HTTP_FORBIDDEN
                else ->
                    null
            }
        } else {
            null
        }

        // Failures that are not auth errors are dropped here without any notification.
        if (authError != null) {
            Timber.w("Auth error: $authError")
            // This is a PublishSubject, so only observers subscribed at this moment receive the
            // error.
            authErrors.onNext(authError)
        }
    }
}
