/*
 * Verifies an SMS one-time code for the pending phone verification and, when it succeeds, logs the
 * user in and leaves the screen. requestCode checks connectivity and the session's verification
 * token, then sends the code through the repository. The result comes back on the main thread in
 * onLoginSuccess or onLoginError, which report to whatever view is attached at that moment. A
 * result that arrives after detachView still updates the session but shows nothing, and dispose
 * cancels any request still running.
 */
package no.talrebex.bysykkel.login.onetime.ui

import timber.log.Timber
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.model.AuthenticatedUser
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.UipPlatformError.ServerErrorCode.ERR_INVALID_PHONE_VERIFICATION_CODE
import no.talrebex.bysykkel.model.UipPlatformError.ServerErrorCode.ERR_PHONE_VERIFICATION_ERROR
import no.talrebex.bysykkel.model.UipPlatformError.ServerErrorCode.ERR_PHONE_VERIFICATION_EXPIRED
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.ConnectivityState

class PhoneVerificationPresenter(private val bysykkelService: TripRepository) :
    OneTimeCodePresenter {

    private var view: OneTimeCodeView? = null
    /**
     * Holds the request in flight; clear() in dispose cancels it and leaves the container usable
     * for later requests.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun attachView(view: OneTimeCodeView?) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    override fun dispose() {
        disposables.clear()
    }

    override fun requestCode(code: String) {

        // Checked first so that no request is made while offline; progress is hidden in case an
        // earlier attempt left it showing.
        if (!ConnectivityState.isConnected()) {
            Timber.d("No network. Cannot verify SMS code.")
            view?.showNoNetworkError()
            view?.hideProgress()
            return
        }

        val verificationToken = SessionState.instance.verificationToken

        // A null or empty token is shown as an expired code without calling the server; progress
        // has not been shown yet, so nothing needs hiding.
        if (verificationToken.token.isNullOrEmpty()) {
            view?.showCodeExpiredError()
            return
        }

        view?.showProgress()

        disposables.add(
            bysykkelService.authenticateWithCode(code, verificationToken.token)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    this::onLoginSuccess,
                    this::onLoginError
                )
        )
    }

    private fun onLoginSuccess(user: AuthenticatedUser) {
        Timber.i("User phone number is successfully verified with SMS. Saving.")
        // The session is updated before sync and navigation are triggered.
        SessionState.instance.login(user.user, user.token)
        view?.triggerSync()
        view?.navigateToMain()
        view?.closeScreen()
    }

    private fun onLoginError(e: Throwable) {
        // Logs the cause's message when there is one, otherwise the throwable itself.
        Timber.e("SMS phone verification failed: %s", e.cause?.message ?: e)

        view?.hideProgress()

        // Each of the three known server codes has its own message; any other code, or an error
        // that is not a UipPlatformError, gets the generic message.
        if (e is UipPlatformError) {
            when (e.serverErrorCode) {
                ERR_INVALID_PHONE_VERIFICATION_CODE -> {
                    view?.showInvalidCodeError()
                }
                ERR_PHONE_VERIFICATION_EXPIRED -> {
                    view?.showCodeExpiredError()
                }
                ERR_PHONE_VERIFICATION_ERROR -> {
                    view?.showVerificationError()
                }
                else -> {
                    view?.showGenericError()
                }
            }
        } else {
            view?.showGenericError()
        }
    }
}
