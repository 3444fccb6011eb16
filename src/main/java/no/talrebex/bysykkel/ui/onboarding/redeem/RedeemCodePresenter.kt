/*
 * Keeps the redeem code the user has typed, enables the submit button only while that code is not
 * blank, and validates the code through TripRepository. Validation subscribes to the repository's
 * stream and adds the subscription to a CompositeDisposable that dispose() clears. Each emitted
 * Product or error is reported back to the view. Every view call is null-safe, so callbacks that
 * arrive after detachView do nothing.
 */
package no.talrebex.bysykkel.ui.onboarding.redeem

import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.event.getErrorMessage
import no.talrebex.bysykkel.event.rx.DisposableUtils
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.trondheim.R

private const val TAG = "Onboarding"

class RedeemCodePresenter(private val bysykkelService: TripRepository, private val analytics: Analytics) :
    RedeemCodePresenterContract {

    private var view: RedeemCodeView? = null
        private set

    /**
     * Replaced on each validation by whatever DisposableUtils.add returns.
     */
    private var disposables = io.reactivex.disposables.CompositeDisposable()

    /** model */
    private var redeemCode: String = ""
        private set

    override fun attachView(view: RedeemCodeView) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    override fun dispose() {
        DisposableUtils.dispose(disposables)
    }

    override fun setRedeemCode(redeemCode: String) {
        this.redeemCode = redeemCode
        updateButtonState()
    }

    override fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            view?.hideError()
        }
    }

    override fun refreshButtonState() {
        updateButtonState()
    }

    override fun validateRedeemCode() {
        // isBlank also rejects whitespace-only text such as "  ", the same test updateButtonState
        // uses to disable the button.
        if (redeemCode.isBlank()) {
            return
        }

        view?.showLoading()

        // The callbacks use the code captured here, so a code edited during the request does not
        // replace the one that was validated.
        val submittedCode = redeemCode
        val disposable = bysykkelService.validateRedeemCode(submittedCode)
            .subscribeWith(object : io.reactivex.observers.DisposableObserver<Product>() {
                override fun onNext(productForRedeemedCode: Product) {
                    timber.log.Timber.d("Redeem code is valid")
                    // The button stays off after success until setRedeemCode or refreshButtonState
                    // runs again.
                    view?.disableSubmit()
                    view?.onCodeValidated(submittedCode, productForRedeemedCode)
                }

                override fun onError(e: Throwable) {
                    timber.log.Timber.e(e, "An error occurred while checking if redeem code is valid")
                    // Re-enable button
                    updateButtonState()
                    showRedeemError(e)
                }

                override fun onComplete() {
                    timber.log.Timber.d("Redeem code validation complete")
                }
            })

        disposables = DisposableUtils.add(disposables, disposable)
    }

    //region private
    private fun updateButtonState() {
        if (redeemCode.isBlank()) {
            view?.disableSubmit()
        } else {
            view?.enableSubmit()
        }
    }

    private fun logMessage(message: String) {
        analytics.trackEvent(TAG, message)
    }

    private fun showRedeemError(e: Throwable?) {
        // With no attached view there is no Context, so the message is empty, yet it is still sent
        // to analytics.
        val context = view?.context
        val errMsg: String = if (context != null) {
            // A null result from getErrorMessage becomes an empty string.
            getErrorMessage(e, context, R.string.error_generic) ?: ""
        } else {
            ""
        }
        logMessage(errMsg)
        view?.showError(errMsg)
    }
    //endregion
}
