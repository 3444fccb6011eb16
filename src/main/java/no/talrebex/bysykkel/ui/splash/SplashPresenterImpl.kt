/*
 * Picks the first screen from the session state and waits off the main thread until session data
 * has loaded. A missing user or API token leads to login, and a pending deletion request leads to
 * deletion onboarding. A user who has not agreed to the terms gets new-user onboarding, and any
 * other user goes to the main screen or the terms screen.
 */
package no.talrebex.bysykkel.ui.splash

import android.os.Handler
import android.os.Looper
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.pricing.SystemStatus

class SplashPresenterImpl : SplashPresenter {

    private var view: SplashView? = null

    /**
     * Terms are shown only when the user has no email and SystemStatus.refreshing is true, so an
     * email alone is enough to skip them.
     */
    private fun canSkipTerms(user: User): Boolean {
        return user.hasEmail() || !SystemStatus.refreshing.get()
    }

    private fun routeUser(user: User) {
        if (canSkipTerms(user)) {
            view?.openMain()
        } else {
            view?.showOnboardingTerms()
        }
    }

    override fun detachView() {
        this.view = null
    }

    override fun attachView(view: SplashView) {
        this.view = view
    }

    override fun onResumed() {
        // Waits for session data on a background thread, then runs again on the main thread.
        if (SessionState.instance.dataLoadedLatch.count > 0L) {
            Thread {
                SessionState.instance.dataLoadedLatch.await()
                Handler(Looper.getMainLooper()).post { onResumed() }
            }.start()
            return
        }
        val user = SessionState.instance.currentUser

        if (user == null || !SessionState.instance.hasApiToken()) {
            view?.showLoginOnboarding()
            return
        }

        if (user.userDeletionRequest != null) {
            timber.log.Timber.d("User deletion request detected")
            view?.showDeletionOnboarding()
        } else if (user.agreedToTerms) {
            routeUser(user)
        } else {
            view?.showNewUserOnboarding()
        }
    }
}
