/*
 * Drives the payment card screen: it chooses between adding and replacing a card, removes cards,
 * and turns the session user's payment method into button text, a card description and the
 * remove-button state on a ProfileView. Add and replace each fetch a CheckoutSession, and the view
 * opens its redirect URL; the web result returns through handleWebFlowStatus, which refetches the
 * user on success. Removal calls the service and then refetches the user; each fetched user is
 * stored in SessionState before refreshCardState rebuilds the UI. Every subscription goes into one
 * CompositeDisposable that onForeground clears, and every view call is null-safe, so work can
 * finish after detachView.
 */
package no.talrebex.bysykkel.ui.profile

import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.pricing.UserStatus
import no.talrebex.bysykkel.event.getErrorMessage
import no.talrebex.bysykkel.messages.ForegroundCallback
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.CheckoutSession
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.ui.payment.PaymentWebStatus

/**
 * Presenter controlling card lifecycle actions for the profile screen.
 */
class ProfilePresenter(
    private val analytics: Analytics,
    private val bysykkelService: TripRepository
) : ForegroundCallback {

    /**
     * Holds every subscription the presenter starts; clear() in onForeground disposes them but
     * keeps the container usable for the next onBackground.
     */
    private var disposables = CompositeDisposable()

    /**
     * Null between detachView and attachView; results that arrive then still update fields and
     * SessionState but reach no widgets.
     */
    private var view: ProfileView? = null
    /**
     * Set by the last refreshCardState; it picks replace over add, gates the remove dialog and
     * decides whether showLoadedState shows the card panel again.
     */
    private var hasCard = false
    /**
     * Reset from the card's isRemovable on each refresh, then ANDed with the active-trip and
     * unpaid-order signals, so once one of them turns it false it stays false until the next
     * refresh.
     */
    private var cardRemovable = true

    private fun extractAddCardUrl(result: CheckoutSession): String {
        return result.redirectUrl
    }

    private fun extractReplaceCardUrl(result: CheckoutSession): String {
        return result.redirectUrl
    }

    /**
     * Hides the controls, asks the service for a replacement checkout session and opens its
     * redirect URL; on error it restores the controls and reports false to result listeners.
     */
    private fun startReplaceCardFlow() {
        showLoading()
        bysykkelService.replacePaymentMethod()
            .map { response -> extractReplaceCardUrl(response) }
            .subscribe(
                object : SingleObserver<String> {
                    override fun onError(e: Throwable) {
                        timber.log.Timber.w(e, "An error occurred while replacing card")
                        showLoadedState()
                        showError(e)
                    }

                    override fun onSuccess(redirectUrl: String) {
                        view?.openWebUrl(redirectUrl)
                        // The outcome of the web page arrives later as a fragment result handled
                        // by handleWebFlowStatus, so only the loading state is undone here.
                        showLoadedState()
                    }

                    override fun onSubscribe(d: Disposable) {
                        // Registering the disposable lets onForeground cancel a request still
                        // waiting for the server.
                        disposables.add(d)
                    }
                })
    }

    /**
     * fetchUser runs only after the removal completes. A removal failure passes both doOnError
     * steps and is logged by each. On success the observer stores the user, restores the controls,
     * reports true, rebuilds the card UI and shows the card-removed toast.
     */
    private fun removeCard() {
        showLoading()
        val observer = object : DisposableObserver<User>() {
            override fun onNext(updatedUser: User) {
                // Stored before refreshCardState runs, which reads the user back from
                // SessionState.instance.currentUser.
                SessionState.instance.user = updatedUser
                showLoadedState()
                view?.notifyPaymentMethodUpdated(true)
                refreshCardState()
                view?.showCardRemoved()
            }

            override fun onError(error: Throwable) {
                showLoadedState()
                showError(error)
            }

            override fun onComplete() {}
        }
        // Remove the card, then fetch the updated user.
        bysykkelService.removePaymentMethod()
            .doOnError(this::logRemoveCardError)
            .andThen(bysykkelService.fetchUser())
            .doOnError(this::logSaveUserError)
            .subscribeWith(observer)
            .also { disposables.add(it) }
    }

    private fun logRemoveCardError(throwable: Throwable) {
        timber.log.Timber.w(throwable, "An error occurred while removing card")
    }

    private fun logSaveUserError(throwable: Throwable) {
        timber.log.Timber.w("Failed to save updated user")
    }

    /**
     * Rebuilds the card section from the session user. With a card it sets hasCard, takes
     * removability from the card and sets a description such as "<brand> <ending-in text>", with
     * ". <expired text> <expiry>." added when isExpired. hasPaymentCard is set only inside
     * view?.let, so with no user, no payment method or no view the add-card branch runs and
     * hasCard ends false.
     */
    private fun refreshCardState() {
        var hasPaymentCard = false
        SessionState.instance.currentUser?.let { user ->
            if (user.hasPaymentMethod()) {
                hasCard = true
                // Show the "remove card" block
                view?.showCardPanel()

                // Assumes the payment method is a CardPaymentMethod; any other type makes this
                // cast throw ClassCastException.
                val paymentMethod = user.paymentMethod as CardPaymentMethod
                // Discards earlier active-trip or unpaid-order vetoes until those sources emit
                // again.
                cardRemovable = paymentMethod.isRemovable
                updateCardRemovable()

                val cardDigits = view?.getHostContext()?.getString(
                    R.string.payment_card_ending_in,
                    paymentMethod.last4Digits
                )
                val isCardExpired = paymentMethod.isExpired
                // Without a host context the label is empty, so the suffix becomes ".  <expiry>."
                // rather than being dropped.
                val cardExpiredDescription = if (isCardExpired) {
                    ". ${view?.getHostContext()?.getString(R.string.profile_payment_card_expired) ?: ""} ${paymentMethod.expiry}."
                } else ""

                view?.setCardDescription("${paymentMethod.displayBrand} $cardDigits$cardExpiredDescription")
                // Without an attached view the fallback below runs as well.
                view?.let {
                    it.setButtonText(it.getHostContext()?.getString(R.string.change_card) ?: "")
                    hasPaymentCard = true
                }
            }
        }

        if (!hasPaymentCard) {
            hasCard = false
            view?.hideCardPanel()

            view?.setCardDescription(
                view?.getHostContext()?.getString(R.string.card_not_added_longer) ?: ""
            )
            view?.setButtonText(view?.getHostContext()?.getString(R.string.card_add) ?: "")
        }
    }

    private fun updateCardRemovable() {
        if (cardRemovable) {
            view?.enableRemoveButton()
        } else {
            view?.disableRemoveButton()
        }
    }

    /**
     * Reports false to result listeners even when no toast can be built, because the message needs
     * a host context.
     */
    private fun showError(throwable: Throwable) {
        view?.notifyPaymentMethodUpdated(false)
        view?.getHostContext()?.let { context ->
            view?.showError(throwable.getErrorMessage(context))
        }
    }

    /**
     * Undoes showLoading; the remove panel comes back only if hasCard is true, because showLoading
     * hid it in every case.
     */
    private fun showLoadedState() {
        view?.hideLoadingIndicator()
        view?.showProgressBar()
        view?.showAddButton()
        if (hasCard) {
            view?.showCardPanel()
        }
    }

    /**
     * Runs after the web flow reports success; showCardAdded then shows the toast, reports true
     * and rebuilds the card UI from the stored user.
     */
    private fun refreshUserProfile() {
        val userObserver = object : DisposableObserver<User>() {
            override fun onNext(updatedUser: User) {
                timber.log.Timber.i("User profile is updated.")
                SessionState.instance.user = updatedUser
                showLoadedState()
                showCardAdded()
            }

            override fun onError(error: Throwable) {
                timber.log.Timber.w(error, "Could not fetch updated user profile.")
                showLoadedState()
                showError(error)
            }

            override fun onComplete() {}
        }

        showLoading()
        bysykkelService.fetchUser().subscribeWith(userObserver).also { disposables.add(it) }
    }

    private fun onCardRemovableUpdated(removable: Boolean) {
        // The argument is the unpaid-orders flag: with cardRemovable true, an emission of true
        // gives !true && true = false, and a later false gives !false && false = false, so it
        // stays off.
        cardRemovable = !removable && cardRemovable
        updateCardRemovable()
    }

    /**
     * Order matters: listeners are told before refreshCardState rebuilds the card UI from the
     * stored user.
     */
    private fun showCardAdded() {
        view?.showMessage(R.string.card_added)
        view?.notifyPaymentMethodUpdated(true)
        refreshCardState()
    }

    /**
     * Hides every tappable control while a request is pending; showLoadedState reverses this.
     */
    private fun showLoading() {
        view?.showLoadingIndicator()
        view?.hideProgressBar()
        view?.hideAddButton()
        view?.hideCardPanel()
    }

    /**
     * Same flow as startReplaceCardFlow but requests a new-card checkout session; it is chosen
     * while hasCard is false.
     */
    private fun startAddCardFlow() {
        showLoading()
        bysykkelService.addPaymentMethod().map { response ->
            extractAddCardUrl(response)
        }.subscribe(object : SingleObserver<String> {
            override fun onError(e: Throwable) {
                timber.log.Timber.w(e, "An error occurred while adding card")
                showLoadedState()
                showError(e)
            }

            override fun onSuccess(redirectUrl: String) {
                // Launch webview (url) if card not present.
                view?.openWebUrl(redirectUrl)
                showLoadedState()
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        })
    }

    //PUBLIC

    /**
     * Attaches the view implementation to the presenter.
     *
     * @param view Implemented view.
     */
    fun attachView(view: ProfileView) {
        this.view = view
    }

    /**
     * Detaches the currently attached view from the presenter.
     */
    fun detachView() {
        this.view = null
    }

    /**
     * Invoked when the activity goes to the background.
     */
    override fun onForeground() {
        // Called from the fragment's onStop; a card request or user fetch still pending is
        // cancelled, so its result never reaches the view.
        this.disposables.clear()
    }

    fun onUserFlagChanged(hasActiveTrip: Boolean) {
        // An active trip turns removal off; the end of a trip does not turn it back on, only
        // refreshCardState does.
        cardRemovable = !hasActiveTrip && cardRemovable
        updateCardRemovable()
    }

    override fun onBackground() {
        // Each call adds another unpaid-order subscription, so without an onForeground in between
        // they pile up.
        refreshCardState()
        val checkRemovable = UserStatus.hasUnpaidOrders
            .subscribe(this::onCardRemovableUpdated)
        disposables.add(checkRemovable)
    }

    fun onAddOrReplaceCard() {
        // hasCard starts false, so before the first onBackground this starts the add flow.
        if (hasCard) startReplaceCardFlow() else startAddCardFlow()
    }

    fun onRemoveCard() {
        removeCard()
    }

    fun onRemoveCardClicked() {
        // Does nothing without a card; removal itself waits for the dialog's confirm, which calls
        // onRemoveCard.
        if (hasCard) view?.showRemoveCardDialog()
    }

    fun handleWebFlowStatus(webViewStatusFromBundle: String) {
        // valueOf throws IllegalArgumentException for a name that is not a PaymentWebStatus
        // constant; the fragment supplies UNDEFINED when the key is missing.
        when (PaymentWebStatus.valueOf(webViewStatusFromBundle)) {
            PaymentWebStatus.SUCCESS -> {
                timber.log.Timber.i("Payment method is added.")
                refreshUserProfile()
            }

            PaymentWebStatus.CANCELLED -> {
                timber.log.Timber.w("Adding a payment method was cancelled in web.")
                view?.notifyPaymentMethodUpdated(false)
            }

            PaymentWebStatus.FAILED -> {
                timber.log.Timber.w("Failed to add a payment method.")
                view?.showMessage(R.string.adding_card_failed)
                view?.notifyPaymentMethodUpdated(false)
            }

            else -> {
                // Reached for UNDEFINED and any other status; it only logs and publishes no
                // result.
                timber.log.Timber.d("Adding a payment method could be cancelled by user.")
            }
        }
    }
}
