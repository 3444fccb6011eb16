/*
 * Requests an SMS verification token for a phone number and asks the view to move on to code
 * entry. isNewUser chooses between signup and login mode. A successful token is stored in
 * SessionState before the view is told to proceed. Server error codes are turned into specific
 * view messages, and anything else goes to showError. Each subscription is collected in one
 * composite, disposed in onStop, while onDestroy drops the view. After that, late results are
 * ignored through the nullable view.
 */
package no.talrebex.bysykkel.login.phone.mvp

import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.rx.DisposableUtils
import no.talrebex.bysykkel.model.AuthVerificationMode
import no.talrebex.bysykkel.model.PhoneVerificationLimitError
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.VerificationToken
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.trondheim.BuildConfig
import no.talrebex.bysykkel.trondheim.R

class PhoneVerificationPresenter(private val bysykkelService: TripRepository) : PhoneNumberPresenter {

    private var view: PhoneVerificationView? = null
    /**
     * Grows with each request through DisposableUtils.add, whose returned value is stored back
     * here.
     */
    private var disposable: io.reactivex.disposables.CompositeDisposable? = null
    /**
     * Starts at the flavor default and is replaced through the countryCode setter.
     */
    private var prefix: String? = defaultCountryCode

    /**
     * @return country prefix set for this city.
     */
    /**
     * Show specified country prefix for the city. If prefix is blank, default prefix value
     * corresponding to the selected city will be shown instead.
     *
     * @param prefix country prefix e.g "+33"
     */
    override var countryCode: String?
        get() = prefix
        set(prefix) {
            // A local copy lets a null or empty value be swapped for the default before it is
            // stored; setting "" in the edinburgh flavor stores and shows "+44".
            var prefix = prefix
            if (prefix == null || prefix.isEmpty()) {
                prefix = defaultCountryCode
            }
            this.prefix = prefix
            view?.showPrefix(prefix)
        }

    override fun onDestroy() {
        // Results that arrive after this call update no view, because every callback goes through
        // view?.
        view = null
    }

    /**
     * Pending code requests are disposed here, which the fragment calls as its view is destroyed,
     * before onDestroy clears the view reference.
     */
    override fun onStop() {
        DisposableUtils.dispose(disposable)
    }

    override fun attachView(view: PhoneVerificationView) {
        this.view = view
    }

    /**
     * Chosen by build flavor: milan or verona gives "+39", and any flavor not listed falls back to
     * "+47".
     */
    override val defaultCountryCode: String
        get() = if (BuildConfig.FLAVOR == "edinburgh") "+44"
                else if (BuildConfig.FLAVOR == "verona" || BuildConfig.FLAVOR == "milan") "+39"
                else if (BuildConfig.FLAVOR == "carcassonne") "+33"
                else "+47"

    /**
     * Both paths share one shape and differ only in verification mode, the error codes they map
     * and whether a mock code is passed on.
     */
    override fun requestCode(countryCode: String, phoneNumber: String, isNewUser: Boolean) {
        if (isNewUser) {
            requestSignupCode(countryCode, phoneNumber)
        } else {
            requestLoginCode(countryCode, phoneNumber)
        }
    }

    /**
     * Plain concatenation with no separator, so "+47" and "4000" give "+474000".
     */
    private fun concatPhone(countryCode: String, phoneNumber: String): String {
        return countryCode + phoneNumber
    }

    private fun reportError(e: Throwable) {
        view?.showError(e)
    }

    private fun requestLoginCode(countryCode: String, phoneNumber: String) {
        // Connectivity is checked before showProgress, so an offline attempt never leaves a
        // spinner running.
        if (!ConnectivityState.isConnected) {
            timber.log.Timber.d("No network. Cannot request sms code for existing user.")
            view?.showErrorResource(R.string.reachability_no_connection)
            return
        }
        view?.showProgress()
        val sendLoginCodeOp = bysykkelService.requestVerificationToken(countryCode, phoneNumber, AuthVerificationMode.LOGIN).subscribeWith(object : io.reactivex.observers.DisposableObserver<VerificationToken>() {
            public override fun onNext(verificationToken: VerificationToken) {
                timber.log.Timber.d("SMS code requested for existing user")

                // A fixed code is handed to the view only when mock users are enabled; otherwise
                // it is null.
                val mockCode: String? =
                    if (TripRepository.isMockUsers()) "1234" else null

                // The token is saved before the view proceeds, so it is already set when the code
                // step starts.
                SessionState.getInstance().setVerificationToken(verificationToken)
                view?.hideProgress()
                val phoneNumber = concatPhone(countryCode, phoneNumber)
                view?.proceedToSmsCodeVerification(phoneNumber, mockCode)
            }

            public override fun onError(e: Throwable) {
                timber.log.Timber.e("An error occurred while requesting SMS code for existing user: %s", e.toString())
                // Progress is hidden before any error mapping, so every error branch leaves the
                // spinner off.
                view?.hideProgress()
                if (e is UipPlatformError) {
                    when (e.serverErrorCode) {
                        UipPlatformError.ServerErrorCode.ERR_INVALID_PHONE_NUMBER -> view?.showInvalidNumber()
                        UipPlatformError.ServerErrorCode.ERR_UNKNOWN_PHONE_NUMBER -> view?.showUnknownNumber()
                        UipPlatformError.ServerErrorCode.ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT -> {
                            val limitError = e as? PhoneVerificationLimitError
                            // Falls back to 0 minutes when the error is not a
                            // PhoneVerificationLimitError.
                            view?.showRateLimited(limitError?.blockedDurationInMinutes ?: 0)
                        }
                        else -> reportError(e)
                    }
                } else {
                    reportError(e)
                }
            }

            public override fun onComplete() {}
        })
        // Kept in the composite so onStop can cancel a request still in flight.
        this.disposable = DisposableUtils.add(this.disposable, sendLoginCodeOp)
    }

    private fun requestSignupCode(countryCode: String, phoneNumber: String) {
        if (!ConnectivityState.isConnected) {
            timber.log.Timber.d("No network. Cannot request sms code for new user.")
            view?.showErrorResource(R.string.reachability_no_connection)
            return
        }
        view?.showProgress()
        // Login mode maps an unknown number, while signup mode maps a number already in use.
        val sendLoginCodeOp = bysykkelService.requestVerificationToken(countryCode, phoneNumber, AuthVerificationMode.SIGNUP).subscribeWith(object : io.reactivex.observers.DisposableObserver<VerificationToken>() {

            public override fun onNext(verificationToken: VerificationToken) {
                timber.log.Timber.d("SMS code requested for new user")
                SessionState.getInstance().setVerificationToken(verificationToken)
                view?.hideProgress()
                val phoneNumber = concatPhone(countryCode, phoneNumber)
                // No mock code is passed here, so the view receives the default null.
                view?.proceedToSmsCodeVerification(phoneNumber)
            }

            public override fun onError(e: Throwable) {
                timber.log.Timber.e("An error occurred while requesting SMS code for new user: %s", e.toString())
                view?.hideProgress()
                if (e is UipPlatformError) {
                    when (e.serverErrorCode) {
                        UipPlatformError.ServerErrorCode.ERR_INVALID_PHONE_NUMBER -> view?.showInvalidNumber()
                        UipPlatformError.ServerErrorCode.ERR_IN_USE_PHONE_NUMBER -> view?.showNumberInUse()
                        UipPlatformError.ServerErrorCode.ERR_CREATE_PHONE_VERIFICATION_RATE_LIMIT -> {
                            val limitError = e as? PhoneVerificationLimitError
                            view?.showRateLimited(limitError?.blockedDurationInMinutes ?: 0)
                        }
                        else -> reportError(e)
                    }
                } else {
                    reportError(e)
                }
            }

            public override fun onComplete() {}
        })
        this.disposable = DisposableUtils.add(this.disposable, sendLoginCodeOp)
    }

}
