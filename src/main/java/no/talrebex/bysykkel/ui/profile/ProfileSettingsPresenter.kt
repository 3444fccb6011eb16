/*
 * Drives the profile screen: it turns the cached or freshly fetched User into calls on a
 * ProfileScreen and sends renewal and OBOS membership changes to the TripRepository. onResume
 * first renders the user held in SessionState and then fetches the user again. Each network result
 * is written back to SessionState and into this presenter through setUser before the screen is
 * redrawn. renderSubscription works out renewalState, and onStop (confirmation text) and
 * onCheckout (the actual request) act on the last value it set. So a render must happen before
 * either of them is useful. Every subscription is added to one CompositeDisposable, which
 * onBackground disposes, and attachScreen has to run before any rendering or every view call does
 * nothing.
 */
package no.talrebex.bysykkel.ui.profile

import android.content.Context
import io.reactivex.SingleObserver
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import java.util.Calendar
import java.util.Date
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.PriceFormatter
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.event.rx.DisposableManager
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.MilanAtmCard
import no.talrebex.bysykkel.model.ObosGiveAway
import no.talrebex.bysykkel.model.ProductRenewal
import no.talrebex.bysykkel.model.ProductRenewalFailed
import no.talrebex.bysykkel.model.ProductRenewalPending
import no.talrebex.bysykkel.model.ProductRenewalScheduled
import no.talrebex.bysykkel.model.ProductType
import no.talrebex.bysykkel.model.Subscription
import no.talrebex.bysykkel.model.SubscriptionStatus
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.UpdateProductRenewalServerError
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.UserStatus
import no.talrebex.bysykkel.trondheim.R
import timber.log.Timber

class ProfileSettingsPresenter(private val bysykkelService: TripRepository) : ProfileActions {

    /**
     * Nullable so that onRefresh can detach the screen. Every UI call goes through ?., so
     * callbacks that arrive after detaching are dropped.
     */
    private var view: ProfileScreen? = null
    /**
     * Written only through setUser, which keeps obosGiveAways in step with it.
     */
    private var user: User? = null
    private val dateTimeFormatter = TimeFormats.getLocalDateTimeFormat()
    private val dateFormatter = TimeFormats.getLocalDateFormat()
    /**
     * Reassigned from each DisposableManager.add call, so the composite that call returns is the
     * one onBackground later disposes.
     */
    private var disposable = CompositeDisposable()
    /**
     * The give-aways of the last user set. Entry 0 is the one offered first in onDisableRenewal.
     */
    private var obosGiveAways: List<ObosGiveAway> = emptyList()
    /**
     * Set by renderSubscription and read by onCheckout and onStop. It decides whether those two
     * enable renewal, disable it, or do nothing.
     */
    private var renewalState = RenewalState.ABSENT

    private fun navigateToPayment() {
        view?.logOutToOnboarding()
    }

    /**
     * A null UserStatus flag counts as false. The dot shows when either flag is exactly true.
     */
    private fun showPaymentState(user: User?) {
        val summaryAndLevel: Pair<String, BannerLevel> = getPaymentSummary(user)
        view?.showPaymentCard(summaryAndLevel.first, summaryAndLevel.second)
        if (UserStatus.hasToAddPaymentMethod.value != true && UserStatus.hasToUpdateExpiredPaymentMethod.value != true) view?.hidePaymentMethodNotificationDot() else view?.showPaymentMethodNotificationDot()
    }

    /**
     * The cached session user is drawn at once, and the network result replaces it later. On error
     * only a log line is written, so the cached rendering stays on screen.
     */
    private fun loadProfile() {
        updateUser(SessionState.getInstance().currentUser)
        disposable = DisposableManager.add(disposable, bysykkelService.fetchUser()
                .subscribeWith( object : DisposableObserver<User>() {
                    override fun onNext(latestUser: User) {
                        SessionState.getInstance().setUser(latestUser)
                        Timber.d("User profile fetch completed")
                        updateUser(latestUser)
                    }

                    override fun onError(e: Throwable) {
                        Timber.e("An error occurred when requesting user profile")
                    }

                    override fun onComplete() {}
                }))
    }

    /**
     * The == true check makes a missing subscription, a missing product or a null flag all count
     * as not renewable.
     */
    private fun hasRenewableProduct(user: User): Boolean {
        return user.subscription?.product?.isRenewable == true
    }

    /**
     * A local copy lets the compiler smart-cast the mutable property.
     */
    private fun renderUser() {
        val user = user
        if (user == null) {
            // With no user loaded, nothing is drawn. onEnableRenewal's terms request then ends in
            // the logout to onboarding, whether it completes or fails.
            onEnableRenewal()
        } else {
            // The subscription card is drawn first, because it resets renewalState, which the
            // later calls do not touch.
            renderSubscription(user, getSubscriptionState())
            renderObosSection(user.isObosMember(), user.canAccessObosFunctionality())
            view?.showUser(user)
            showPaymentState(user)
            showAtmCard(user)
            showUnpaidState(user)
        }
    }

    /**
     * With no context it returns before renewalState is reset, so the previous state survives.
     * Example: an activated relative subscription whose latest renewal is scheduled gives
     * DISABLE_RENEWAL; no renewals plus a renewable product gives ENABLE_RENEWAL; any other
     * renewal type leaves ABSENT with an empty message.
     */
    private fun renderSubscription(user: User, subscriptionState: SubscriptionType) {
        val context = view?.getContext()
        if (context == null) {
            Timber.d("Context not available (yet/anymore), don't re-render")
            return
        }
        var messageTitle = ""
        var validTo = ""
        var validFrom = ""

        var cardMessage = ""
        // Reset on every render, so an action left over from an earlier user or state cannot fire
        // from onCheckout.
        renewalState = RenewalState.ABSENT
        view?.hideSubscriptionActionButton()
        when (subscriptionState) {
            SubscriptionType.ABSOLUTE_SUBSCRIPTION -> {
                val subscription = user.subscription
                if (subscription != null) {
                    // getSubscriptionState returns this state only when product is set. Both
                    // callers pass the same user it reads, because setRenewal calls setUser first.
                    messageTitle = subscription.product!!.name
                    validFrom = context.getString(R.string.from_time, formatDateTime(subscription.activeFrom))
                    validTo = context.getString(R.string.profile_header_valid_to, formatDateTime(subscription.activeTo))
                }
            }

            SubscriptionType.RELATIVE_ACTIVATED_SUBSCRIPTION -> {
                val subscription = user.subscription
                if (subscription != null) {
                    messageTitle = subscription.product!!.name
                    validFrom = context.getString(R.string.profile_header_relative_sub_started_at, formatDateTime(subscription.activeFrom))
                    validTo = describeDuration(subscription)
                    // Only the first entry of productRenewals is treated as the latest.
                    val productRenewal = getLatestRenewal(user)
                    // A scheduled renewal shows its price and date, and the button then turns
                    // renewal off.
                    if (productRenewal is ProductRenewalScheduled) {
                        cardMessage = formatScheduledRenewal(context, productRenewal)
                        renewalState = RenewalState.DISABLE_RENEWAL
                    } else if (productRenewal == null && hasRenewableProduct(user)) {
                        cardMessage = context.getString(R.string.renewal_not_enabled)
                        renewalState = RenewalState.ENABLE_RENEWAL
                    }
                }
            }

            SubscriptionType.RELATIVE_PENDING_SUBSCRIPTION -> {
                val subscription = user.subscription
                if (subscription != null) {
                    messageTitle = subscription.product!!.name
                    // form can return null, and the empty string keeps the header line blank in
                    // that case.
                    validFrom = Gestalt.current().form(
                        context,
                        Gestalt.TranslationId.PROFILE_SUBSCRIPTION_VALID_FROM_FIRST_VEHICLE_UNLOCK,
                    ) ?: ""
                    validTo = describeDuration(subscription)
                    val productRenewal = getLatestRenewal(user)
                    // A pending subscription only counts as renewing if its latest record is
                    // ProductRenewalPending.
                    if (productRenewal is ProductRenewalPending) {
                        cardMessage = context.getString(R.string.subscription_renewal_scheduled_after_activation)
                        renewalState = RenewalState.DISABLE_RENEWAL
                    } else if (productRenewal == null && hasRenewableProduct(user)) {
                        cardMessage = context.getString(R.string.renewal_not_enabled)
                        renewalState = RenewalState.ENABLE_RENEWAL
                    }
                }
            }

            // This branch also covers a subscription object whose product is null. A failed last
            // renewal is reported by product name, and the button can then switch renewal off.
            SubscriptionType.NO_SUBSCRIPTION -> {
                messageTitle = context.getString(R.string.profile_header_no_subscription)
                view?.showSubscriptionActionButton()
                val lastRenewal = getLatestRenewal(user)
                if (lastRenewal is ProductRenewalFailed) {
                    cardMessage = context.getString(R.string.renewal_failed, lastRenewal.product.name)
                    renewalState = RenewalState.DISABLE_RENEWAL
                }
            }

            // A disabled subscription leaves renewalState at ABSENT, so the renewal actions do
            // nothing.
            SubscriptionType.DISABLED_SUBSCRIPTION -> messageTitle = context.getString(R.string.profile_header_subscription_disabled)
        }

        view?.showSubscriptionDetails(messageTitle, validFrom, validTo)
        view?.showRenewalState(cardMessage, renewalState)
    }

    /**
     * An empty contact number hides the support row instead of showing a blank one.
     */
    private fun showPhoneNumber() {
        val numberString: String = SessionState.getInstance().contactNumber
        if (numberString.isNotEmpty()) view?.showSupportPhoneNumber(numberString) else view?.hideSupportPhoneNumber()
    }

    /**
     * A null user clears the give-away list, so counts never outlive the user they came from.
     */
    private fun setUser(user: User?) {
        this.user = user
        obosGiveAways = user?.remainingObosGiveAways ?: emptyList()
    }

    /**
     * A count of zero hides the button. Without a context the label text is empty.
     */
    private fun showGiveAwayCount() {
        val giveAwayCount = obosGiveAways.size
        if (giveAwayCount > 0) view?.showObosActionButton(formatGiveAwayCount(giveAwayCount)) else view?.hideObosActionButton()
    }

    private fun showUnpaidState(user: User) {
        if (!user.hasUnpaidOrders && !user.hasUnpaidInvoices) view?.hidePaymentsNotificationDot() else view?.showPaymentsNotificationDot()
    }

    private fun updateUser(user: User?) {
        setUser(user)
        renderUser()
    }

    /**
     * The renewal CTA is swapped for a progress indicator while the request runs. On success only
     * the subscription card is redrawn from the returned renewal list. On failure the CTA comes
     * back with an error message.
     */
    private fun setRenewal(productId: String, enabled: Boolean) {
        view?.hideRenewalCta()
        view?.showRenewalProgress()
        bysykkelService.updateProductRenewal(productId, enabled).subscribe(object : SingleObserver<List<ProductRenewal>> {
            override fun onSubscribe(d: Disposable) {
                // Registered in onSubscribe so that onBackground's dispose also cancels this
                // request.
                disposable = DisposableManager.add(disposable, d)
            }

            override fun onSuccess(productRenewals: List<ProductRenewal>) {
                view?.hideRenewalProgress()
                Timber.d("Auto-renewal ${if (enabled) "enabled" else "disabled"}. New size: ${productRenewals.size}")
                // The session user is the base. Its renewal list is replaced, and setUser is then
                // called so that getSubscriptionState and renderSubscription read the updated
                // user.
                val user = SessionState.getInstance().currentUser
                if (user == null) {
                    Timber.wtf("Could not update renewals on cached user - it is null")
                    return
                }
                user.productRenewals = productRenewals
                setUser(user)
                SessionState.getInstance().setUser(user)
                renderSubscription(user, getSubscriptionState())
            }

            override fun onError(e: Throwable) {
                view?.hideRenewalProgress()
                view?.showRenewalCta()
                // Server errors show their own message, or an empty one. Platform errors are
                // localized through the context. Anything else shows the generic error, and
                // nothing is shown without a context.
                if (e is UpdateProductRenewalServerError) view?.showErrorSnackbar(e.message ?: "") else if (e is UipPlatformError) {
                    view?.getContext()?.let {
                        view?.showErrorSnackbar(e.getLocalizedErrorDescription(it))
                    }
                } else view?.getContext()?.let { view?.showErrorSnackbar(it.getString(R.string.error_generic)) }
            }
        })
    }

    /**
     * The updated user is stored before a callback runs, so a callback that redraws the OBOS
     * section sees the new give-away list. Only ERR_OBOS_MEMBERSHIP_PHONE_NUMBER_UNKNOWN reaches
     * onUnknownPhoneNumber; every other error reaches onError.
     */
    private fun createObosIntegration(onSuccess: () -> Unit, onUnknownPhoneNumber: () -> Unit, onError: () -> Unit) {
        disposable = DisposableManager.add(disposable, bysykkelService.getCurrentUser()
                .subscribeWith(object: DisposableObserver<User>() {
                    override fun onNext(user: User) {
                        SessionState.getInstance().setUser(user)
                        Timber.d("OBOS integration created")
                        setUser(user)
                        onSuccess()
                    }

                    override fun onError(e: Throwable) {
                        Timber.wtf("OBOS integration failed")
                        if (e is UipPlatformError && e.serverErrorCode ==
                            UipPlatformError.ServerErrorCode.ERR_OBOS_MEMBERSHIP_PHONE_NUMBER_UNKNOWN) {
                            onUnknownPhoneNumber()
                        } else {
                            onError()
                        }
                    }

                    override fun onComplete() {}
                }))
    }

    /**
     * Works like createObosIntegration, but it fetches through getUserProfile and has a single
     * error path.
     */
    private fun deleteObosIntegration(onSuccess: () -> Unit, onError: () -> Unit) {
        disposable = DisposableManager.add(disposable, bysykkelService.getUserProfile()
                .subscribeWith(object : DisposableObserver<User>() {
                    override fun onNext(user: User) {
                        SessionState.getInstance().setUser(user)
                        Timber.d("OBOS integration deleted")
                        setUser(user)
                        onSuccess()
                    }

                    override fun onError(e: Throwable) {
                        Timber.wtf("Deleting OBOS integration failed")
                        onError()
                    }

                    override fun onComplete() {}
                }))
    }

    /**
     * This must run before onResume. Otherwise every render step does nothing and
     * renderSubscription returns early.
     */
    override fun attachScreen(view: ProfileScreen) {
        this.view = view
    }

    override fun onViewReady() {
        view?.openTripHistory()
    }

    override fun onPause() {
        view?.openPayments()
    }

    override fun onStartUp() {
        view?.openAboutScreen()
    }

    /**
     * The support number does not depend on the user, so it is shown before the profile fetch
     * starts.
     */
    override fun onResume() {
        showPhoneNumber()
        loadProfile()
    }

    /**
     * Redraws the payment banner and the ATM row from the session user alone, with no network
     * call.
     */
    override fun onDestroy() {
        setUser(SessionState.getInstance().currentUser)
        showPaymentState(user)
        user?.let { showAtmCard(it) }
    }

    override fun onPurchaseClicked() {
        view?.openProfileEdit()
    }

    override fun onRenewClicked() {
        view?.openMilanAtmScreen()
    }

    /**
     * Enabling uses the product id of the current subscription. Disabling uses the product id of
     * the latest renewal record, which comes from a different object. In the ABSENT state nothing
     * is sent.
     */
    override fun onCheckout() {
        when (renewalState) {
            RenewalState.ENABLE_RENEWAL -> {
                // Tracks whether let ran, so the missing-id case can be logged.
                var productId: String? = null
                user?.subscription?.product?.id?.let {
                    productId = it
                    setRenewal(it, true)
                }
                if (productId == null)
                    Timber.wtf("Enabling renewal failed: productId is not available")
            }

            RenewalState.DISABLE_RENEWAL -> {
                var productId: String? = null
                // The outer ?: logs only when user is null. A missing id is logged inside the let.
                user?.let {
                    getLatestRenewal(it)?.product?.id?.let {
                        productId = it
                        setRenewal(it, false)
                    }
                    if (productId == null)
                        Timber.wtf("Disabling renewal failed: productId is not available")
                } ?: Timber.wtf("Disabling renewal failed: user is not available")
            }

            else -> Unit
        }
    }

    /**
     * Builds the confirmation dialog for the action that onCheckout would take. Example: enabling
     * on an activated relative subscription shows the product price and the activeTo date; on a
     * pending one it shows the after-activation notice.
     */
    override fun onStop() {
        when (renewalState) {
            RenewalState.ENABLE_RENEWAL -> {
                // With no context no dialog is shown.
                val context = view?.getContext() ?: return
                val messageTitle = context.getString(R.string.renewal_enabling_confirmation_title)

                val messageBody = when (getSubscriptionState()) {
                    SubscriptionType.RELATIVE_ACTIVATED_SUBSCRIPTION -> {
                        user?.subscription?.let {
                            context.getString(R.string.renewal_next_scheduled,
                                PriceFormatter.format(it.product!!.price), formatDate(it.activeTo))
                        }
                    }
                    SubscriptionType.RELATIVE_PENDING_SUBSCRIPTION ->
                        context.getString(R.string.subscription_renewal_scheduled_after_activation)
                    else -> ""
                } ?: ""

                view?.showCheckoutConfirmation(messageTitle, messageBody)
            }

            RenewalState.DISABLE_RENEWAL -> {
                // Same early return as in the enabling branch.
                val context = view?.getContext() ?: return
                val messageTitle = context.getString(R.string.renewal_disabling_confirmation_title)
                val messageBody = when (getSubscriptionState()) {
                    SubscriptionType.RELATIVE_ACTIVATED_SUBSCRIPTION ->
                        context.getString(R.string.subscription_still_active_until, formatDate(user?.subscription?.activeTo))
                    SubscriptionType.RELATIVE_PENDING_SUBSCRIPTION ->
                        context.getString(R.string.subscription_still_pending)
                    else -> ""
                }
                view?.showCheckoutConfirmation(messageTitle, messageBody)
            }
            else -> Unit
        }
    }

    override fun onEnableRenewal() {
        // The screen moves on whether the request completes or fails
        disposable = DisposableManager.add(disposable, bysykkelService.isTermsAccepted()
                .subscribeWith(object : DisposableObserver<Boolean>() {
                    // The emitted value is ignored; only termination matters here.
                    override fun onNext(result: Boolean) {}

                    override fun onError(e: Throwable) {
                        navigateToPayment()
                    }

                    override fun onComplete() {
                        navigateToPayment()
                    }
                }))
    }

    /**
     * The !! requires a user to be loaded already. Members see details for the first give-away,
     * and only if any remain. Non-members start the integration, and both failure paths bring back
     * a try-again button when a context exists.
     */
    override fun onDisableRenewal() {
        val user = user!!
        if (user.isObosMember()) {
            val giveAwayCount = obosGiveAways.size
            if (giveAwayCount > 0) view?.showGiveAwayDetails(giveAwayCount, obosGiveAways[0], formatGiveAwayCount(giveAwayCount))
        } else {
            view?.hideObosActionButton()
            view?.showObosProgress(R.string.searching_for_your_number_at_obos)
            createObosIntegration(
                    onSuccess = {
                        renderObosSection(true, true)
                    },
                    onUnknownPhoneNumber = {
                        view?.hideObosProgress()
                        view?.showObosError(R.string.phone_number_not_obos_member)
                        if (view?.getContext() != null) {
                            // The context is read a second time here; the null check above is what
                            // the !! relies on.
                            view?.showObosActionButton(view?.getContext()!!.getString(R.string.try_again))
                        }
                    },
                    onError = {
                        view?.hideObosProgress()
                        view?.showObosError(R.string.obos_something_went_wrong)
                        if (view?.getContext() != null) {
                            view?.showObosActionButton(view?.getContext()!!.getString(R.string.try_again))
                        }
                    })
        }
    }

    override fun onAccept() {
        view?.startIntercomConversation()
    }

    override fun onReject() {
        view?.openNotificationOptions()
    }

    /**
     * Cancels every request registered so far, including renewal updates and OBOS calls.
     */
    override fun onBackground() {
        DisposableManager.dispose(disposable)
    }

    /**
     * Detaches the screen. Any request still running finishes without drawing anything.
     */
    override fun onRefresh() {
        view = null
    }

    override fun onForeground() {}

    override fun onLogout() {
        view?.openProductPurchaseOnboarding()
    }

    /**
     * The give-away id and an optional phone number are sent. On success the stored user is
     * replaced first, so the redrawn section shows the remaining count.
     */
    override fun showGiveAwayConfirm(giveAway: ObosGiveAway, phoneNumber: String?, onSuccess: () -> Unit, onError: () -> Unit) {
        disposable = DisposableManager.add(disposable, bysykkelService.fetchUserByCredentials(giveAway.id, phoneNumber)
                .subscribeWith(object : DisposableObserver<User>() {

                    override fun onNext(user: User) {
                        SessionState.getInstance().setUser(user)
                        Timber.d("OBOS giveaway shared!")
                        setUser(user)
                        onSuccess()
                        // Runs after onSuccess, so the caller's own UI work happens before the
                        // section is redrawn.
                        renderObosSection(true, true)
                    }

                    override fun onError(e: Throwable) {
                        Timber.wtf("Sharing OBOS giveaway failed")
                        onError()
                    }

                    override fun onComplete() {}
                }))
    }

    /**
     * The disconnect link and the action button stay hidden while the request runs. Success draws
     * the non-member section. Failure restores the count button and the link next to the error.
     */
    override fun showCancelDialog() {
        view?.hideObosDisconnectLink()
        view?.hideObosActionButton()
        view?.showObosProgress(R.string.disconnecting_obos_membership)
        deleteObosIntegration({ renderObosSection(false, true) }) {
            view?.hideObosProgress()
            view?.showObosError(R.string.obos_something_went_wrong)
            showGiveAwayCount()
            view?.showObosDisconnectLink()
        }
    }

    /**
     * A null date gives an empty string, so optional dates can be passed straight into format
     * strings.
     */
    private fun formatDate(date: Date?): String {
        if (date == null) return ""
        return dateFormatter.format(date)
    }

    private fun formatDateTime(date: Date?): String {
        if (date == null) return ""
        return dateTimeFormatter.format(date)
    }

    /**
     * The !! needs an attached screen with a context. The hour count is truncated to Int; at 24 or
     * more it is shown in whole days. Example: 72 hours gives 3 days, 30 hours gives 1 day with
     * the rest dropped, and 5 hours stays 5 hours.
     */
    private fun describeDuration(subscription: Subscription): String {
        val context = view?.getContext()!!
        val totalHours = TimeFormats.convertTimeUnit(subscription.product!!.durationInMinutes, Calendar.MINUTE, Calendar.HOUR).toInt()

        val description = if (totalHours >= 24) {
            context.getString(R.string.profile_header_subscription_lasts_for, getQuantityText(context, R.plurals.x_days, totalHours / 24))
        } else {
            context.getString(R.string.profile_header_subscription_lasts_for, getQuantityText(context, R.plurals.x_hours, totalHours))
        }
        return description
    }

    /**
     * A card gives "brand + ending" at NORMAL level. An expired card switches to WARNING and adds
     * the expired notice and the month. No user or no payment method gives WARNING with the
     * not-added notice, which is empty without a context.
     */
    private fun getPaymentSummary(user: User?): Pair<String, BannerLevel> {
        var paymentSummaryText = ""
        var bannerLevel: BannerLevel
        if (user != null && user.hasPaymentMethod()) {
            // Destructuring is positional, so these names depend on the component order of
            // CardPaymentMethod and not on its property names.
            val (cardBrand, expiresMonth, cardExpired, cardEndingIn) = user.paymentMethod as CardPaymentMethod
            val cardEnding = view?.getContext()?.getString(R.string.payment_card_ending_in, cardEndingIn)
            paymentSummaryText = "$cardBrand $cardEnding"
            bannerLevel = BannerLevel.NORMAL
            if (cardExpired) {
                bannerLevel = BannerLevel.WARNING
                paymentSummaryText += ". ${view?.getContext()?.getString(R.string.profile_payment_card_expired)} $expiresMonth."
            }
        } else {
            bannerLevel = BannerLevel.WARNING
            view?.getContext()?.let { paymentSummaryText = it.getString(R.string.card_not_added_notice) }
        }
        return Pair(paymentSummaryText, bannerLevel)
    }

    /**
     * The quantity both picks the plural form and fills the format argument, as a string.
     */
    private fun getQuantityText(context: Context, pluralResId: Int, quantity: Int): String {
        return context.resources.getQuantityString(pluralResId, quantity, quantity.toString())
    }

    /**
     * Returns null for an empty list. Index 0 is taken as the most recent renewal.
     */
    private fun getLatestRenewal(user: User): ProductRenewal? {
        return user.productRenewals.getOrNull(0)
    }

    private fun formatScheduledRenewal(context: Context, productRenewal: ProductRenewalScheduled): String {
        return context.getString(R.string.renewal_next_scheduled,
                PriceFormatter.format(productRenewal.product.price), formatDate(productRenewal.scheduledAt))
    }

    /**
     * Returns an empty label when no screen or context is attached.
     */
    private fun formatGiveAwayCount(giveAwayCount: Int): String {
        val context = view?.getContext()
        return context?.getString(R.string.give_away_obos_daypass_n_remain, "$giveAwayCount") ?: ""
    }

    /**
     * Checks run in order: a null product wins over a DISABLED status, and any relative status
     * other than ACTIVATED counts as pending. Example: a relative product with status DISABLED
     * yields DISABLED_SUBSCRIPTION, not pending.
     */
    private fun getSubscriptionState(): SubscriptionType {
        user?.subscription?.let {
            return when {
                it.product == null -> SubscriptionType.NO_SUBSCRIPTION
                it.subscriptionStatus == SubscriptionStatus.DISABLED -> SubscriptionType.DISABLED_SUBSCRIPTION
                it.product!!.productType == ProductType.RELATIVE ->
                    if (it.subscriptionStatus == SubscriptionStatus.ACTIVATED) SubscriptionType.RELATIVE_ACTIVATED_SUBSCRIPTION
                    else SubscriptionType.RELATIVE_PENDING_SUBSCRIPTION
                else -> SubscriptionType.ABSOLUTE_SUBSCRIPTION
            }
        } ?: return SubscriptionType.NO_SUBSCRIPTION
    }

    /**
     * The row appears only if the session partners include MILAN_ATM. It is enabled only when the
     * subscription's product lists that partner too. The first MilanAtmCard account then supplies
     * the serial number, and only an explicit false validity shows the not-valid notice.
     */
    private fun showAtmCard(user: User) {
        val pendingOrderPartner = SessionState.getInstance().partners.firstOrNull(MilanAtmPartnerPredicate)
        if (pendingOrderPartner != null) {
            view?.showMilanAtmRow()
            view?.hideMilanAtmSubtitles()
            // Without this partner on the product the row stays visible but disabled, with a
            // subscription-required subtitle.
            val milanAtm = user.subscription?.product?.partners?.firstOrNull(MilanAtmPartnerPredicate)
            if (milanAtm != null) {
                view?.enableMilanAtmRow()
                user.partnerAccounts.firstOrNull { it is MilanAtmCard }
                    ?.let {
                        val milanAtmCard = it as MilanAtmCard
                        view?.showMilanAtmSerialNumber(milanAtmCard.serialNumber)
                        if (milanAtmCard.isValid == false) view?.showMilanAtmCardNotValid()
                    }
                    ?: view?.showMilanAtmNoCardAttached()
            } else {
                view?.disableMilanAtmRow()
                view?.showMilanAtmSubscriptionRequired()
            }
        } else {
            view?.hideMilanAtmRow()
        }
    }

    /**
     * Without a context nothing changes. Without OBOS access the whole section is hidden.
     * Otherwise progress and error are cleared before the member or non-member layout is drawn, so
     * a retry after a failure starts clean.
     */
    private fun renderObosSection(isObosMember: Boolean, canAccessObos: Boolean) {
        if (view?.getContext() == null) return
        if (!canAccessObos) {
            view?.hideObosMembership()
            return
        }
        view?.showObosMembership()
        view?.hideObosProgress()
        view?.hideObosError()
        if (isObosMember) {
            view?.showObosDisconnectLink()
            view?.showObosDescription(R.string.obos_description_for_members)
            // For members the action button shows the give-away count, or is hidden when none
            // remain.
            showGiveAwayCount()
        } else {
            view?.hideObosDisconnectLink()
            view?.showObosDescription(R.string.obos_description)
            view?.let {
                // The check at the top of the method is what this !! relies on.
                val context = it.getContext()!!
                it.showObosActionButton(context.getString(R.string.connect_obos_membership))
            }
        }
    }
}
