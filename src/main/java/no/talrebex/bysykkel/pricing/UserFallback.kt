/*
 * Turns a user-stream error into the stored current user, or passes the error on when none exists.
 */
package no.talrebex.bysykkel.pricing

import io.reactivex.Observable
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.model.User

internal object UserFallback : (Throwable) -> Observable<User> {

    override fun invoke(t: Throwable): Observable<User> {
        return SessionState.instance.currentUser?.let { Observable.just(it) } ?: Observable.error(t)
    }

}
