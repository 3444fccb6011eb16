/*
 * Runs a purchase screen for one product, either by placing a subscription order and paying for it
 * or by redeeming a code for an existing user. Views read the MutableLiveData fields and react
 * once to the SingleLiveEvent fields, while the order, its discount and the Milan ATM inputs live
 * in private fields that the repository callbacks update. initForOrder must run first, because
 * almost every method reads the lateinit product. Payment goes either through a one-click charge
 * or through a checkout. When a web page is needed, processWebUrl raises webUrlEvent and waits
 * until processWebUrlResult reports the page's status; the user profile is then fetched again.
 * Every running request is held in disposables until onCleared.
 */
package no.talrebex.bysykkel.ui.onboarding.beforeyouproceed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Completable
import io.reactivex.MaybeObserver
import io.reactivex.Observer
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import java.util.regex.Pattern
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.event.PriceFormatter
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.event.getErrorMessageFromResources
import no.talrebex.bysykkel.messages.TextWithFormat
import no.talrebex.bysykkel.messages.view.Visibility
import no.talrebex.bysykkel.model.ApplyPartnerDiscountServerError
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.ChargeCompleted
import no.talrebex.bysykkel.model.ChargeCompletedSubscription
import no.talrebex.bysykkel.model.ConfirmationSessionStripe
import no.talrebex.bysykkel.model.Discount
import no.talrebex.bysykkel.model.DiscountCodeServerError
import no.talrebex.bysykkel.model.DiscountType
import no.talrebex.bysykkel.model.MilanAtmInput
import no.talrebex.bysykkel.model.PartnerDiscountInput
import no.talrebex.bysykkel.model.PartnerId
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.ProductRenewalOptMethod
import no.talrebex.bysykkel.model.SignupConsent
import no.talrebex.bysykkel.model.SubscriptionOrder
import no.talrebex.bysykkel.model.SubscriptionOrderServerError
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.payment.PaymentWebStatus
import timber.log.Timber

/**
 * Every LiveData update here uses setValue, the main-thread setter, so the public methods and the
 * repository callbacks are expected to run on the main thread; only the charge and checkout chains
 * switch to it explicitly with observeOn.
 */
class BeforeYouProceedViewModel(
    private val bysykkelService: TripRepository,
    private val resourcesProvider: ResourceProvider,
    private val analytics: Analytics
) : ViewModel() {
    /**
     * The three exceptions below carry the web page's outcome from processWebUrlResult through the
     * payment Completable to handlePaymentFailure, which picks its message by exception type.
     */
    class PaymentFlowCancelledInWeb : RuntimeException("Payment is cancelled in web.")
    class PaymentWebFlowFailed : RuntimeException("Payment web flow failed.")
    class PaymentFlowCancelledByUser : RuntimeException("Payment is cancelled by user.")

    companion object {
        /**
         * Accepts one to four digits, so "7" and "0042" pass and "12345" fails; the limit also
         * keeps the later toInt within Int range.
         */
        private val idPattern = Pattern.compile("^[0-9]{1,4}$")
        /**
         * Exactly nine digits; eight or ten digits fail.
         */
        private val serialPattern = Pattern.compile("^[0-9]{9}$")
        /**
         * Exactly sixteen uppercase letters or digits; setMilanAtmFiscalCode uppercases the input
         * first, so lowercase entry still matches.
         */
        private val fiscalCodePattern = Pattern.compile("^[A-Z0-9]{16}$")
    }

    /**
     * Reading this before initForOrder throws UninitializedPropertyAccessException; init relies on
     * isInitialized to make the first call the only one that places an order.
     */
    private lateinit var product: Product
    /**
     * Discount currently on the order, taken from order creation or from an apply or revoke
     * result; null means the full product price applies.
     */
    private var discount: Discount? = null
    private var discountApplied: Boolean = false
    /**
     * While true, updateDiscountUi leaves the code section as it is; it is set after a code or
     * Milan ATM discount is applied and cleared after a revoke.
     */
    private var discountSkipped: Boolean = false
    /**
     * UNDEFINED until updateMilanAtmSection chooses APPLY or REVOKE from the order's discount; the
     * apply and revoke results switch it after that.
     */
    private var milanAtmAction = MilanAtmAction.UNDEFINED
    private var milanAtmId: String? = null
    private var milanAtmSerial: String? = null
    private var milanAtmFiscalCode: String? = null
    /**
     * Comes from the forcedRenewal argument; when true, proceedToPurchase goes straight to
     * checkout without a confirmation, and requiresPaymentMethod is always true.
     */
    private var skipPaymentCheck = true
    private var redeemCode: String? = null
    /**
     * Set to true only before an order is placed, which makes requiresRenewal true for the rest of
     * that screen.
     */
    private var renewalRequired = false
    /**
     * Null until placeSubscription succeeds; discount, charge and checkout actions need its
     * orderId and do nothing while it is null.
     */
    private var subscriptionOrder: SubscriptionOrder? = null
    /**
     * Text typed by the user, or the code of an auto-applied discount filled in by
     * updateDiscountUi; a blank value keeps the apply button disabled.
     */
    private var discountCode: String = ""
    /**
     * clickDiscount acts on this; UNDEFINED does nothing, and it stays UNDEFINED until
     * updateDiscountUi runs with order lines present.
     */
    private var discountAction: DiscountAction = DiscountAction.UNDEFINED
    /**
     * This is the value sent as the renewal consent in charge, checkout and redeem requests.
     */
    private var renewEnabled: Boolean = false
    /**
     * Whether the Milan ATM discount checkbox is on; it is pushed to the view through
     * setPartnerDiscount.
     */
    private var partnerDiscountApplied: Boolean = false

    /**
     * Set while a payment web page is open and cleared after the first reported status, so later
     * statuses find no callback and are dropped.
     */
    private var webFlowCallback: FlowCallback? = null

    /**
     * Holds every request started here; onCleared disposes all of them.
     */
    private val disposables = CompositeDisposable()

    /**
     * Set to true each time updateOrderItems posts the items, and to false when the order cannot
     * be placed offline.
     */
    val loading = MutableLiveData<Boolean>(false)

    val orderItems = MutableLiveData<List<OrderViewItem>>()

    val discountSectionVisible = MutableLiveData<Boolean>(false)

    val discountButtonVisible = MutableLiveData<Boolean>(false)
    val discountLinkVisibility = MutableLiveData<Visibility>(Visibility.GONE)

    /**
     * Label of the discount button: the apply text or the remove text, depending on
     * discountAction.
     */
    val discountButtonState = MutableLiveData<TextWithFormat>(TextWithFormat())
    val discountApplyEnabled = MutableLiveData<Boolean>(false)
    val discountLoading = MutableLiveData<Boolean>(false)
    /**
     * True while an applied code is shown without its input fields; updateDiscountUi resets it to
     * false.
     */
    val discountFieldsHidden = MutableLiveData<Boolean>(false)

    val discountCodeText = MutableLiveData<String>("")

    val renewOptionChecked = MutableLiveData<Boolean>(false)
    val renewOptionDefault = MutableLiveData<Boolean>(false)

    val renewalNoticeVisible = MutableLiveData<Boolean>(false)
    val renewalNoticeText = MutableLiveData<String>("")

    val purchaseButtonVisible = MutableLiveData<Boolean>(false)
    val paymentSectionVisible = MutableLiveData<Boolean>(false)
    val paymentMethodVisible = MutableLiveData<Boolean>(false)
    val chargeInfoVisible = MutableLiveData<Boolean>(false)
    val cardChargeText = MutableLiveData<TextWithFormat>(TextWithFormat())

    val termsChecked = MutableLiveData<Boolean>(false)
    val termsVisible = MutableLiveData<Boolean>(false)
    val termsEnabled = MutableLiveData<Boolean>(false)

    /**
     * Starts with the plain completion label; updatePurchaseButtonText replaces it with a label
     * that carries the price, and showPurchaseButton restores it.
     */
    val purchaseButtonText = MutableLiveData<TextWithFormat>(
        TextWithFormat(
            R.string.buy_or_proceed_button_complete
        )
    )

    val logoVisibility = MutableLiveData<Visibility>(Visibility.GONE)
    val paymentLogo = MutableLiveData<PaymentProviderInfo>()

    /**
     * True from the moment a redeem, charge or checkout starts until its success or failure
     * callback runs.
     */
    val purchaseInProgress = MutableLiveData<Boolean>(false)
    val errorShown = MutableLiveData<Boolean>(false)
    val errorText = MutableLiveData<TextWithFormat>(TextWithFormat())

    val milanAtmVisible = MutableLiveData<Boolean>(false)
    val milanAtmButtonText = MutableLiveData<TextWithFormat>(TextWithFormat())
    val milanAtmApplyState = MutableLiveData<Boolean>(false)

    val milanAtmChecked = MutableLiveData<Boolean>(false)
    val milanAtmEnabled = MutableLiveData<Boolean>(true)

    val milanAtmButtonState = MutableLiveData<MilanAtmActionButtonState>(
        MilanAtmActionButtonState(
            milanAtmActionType = MilanAtmAction.UNDEFINED,
            isVisible = false,
            isEnabled = true
        )
    )

    /**
     * These three hold 0 when the matching Milan ATM field is valid, or the string resource id of
     * its error message otherwise.
     */
    val milanAtmIdError = MutableLiveData<Int>(0)
    val milanAtmSerialError = MutableLiveData<Int>(0)
    val milanAtmFiscalError = MutableLiveData<Int>(0)

    val milanAtmLoading = MutableLiveData<Boolean>(false)

    /**
     * The SingleLiveEvent fields below are one-shot signals for dialogs, navigation and links.
     */
    val confirmMessageEvent = SingleLiveEvent<String>()
    val showPartnerEvent = SingleLiveEvent<Boolean>()
    val openUrlEvent = SingleLiveEvent<OpenUrlEventData>()

    val termsEvent = SingleLiveEvent<ScreenEvent>()
    val webUrlEvent = SingleLiveEvent<String>()
    /**
     * Raised when placing the subscription order fails.
     */
    val orderFailedEvent = SingleLiveEvent<Boolean>()
    /**
     * Raised when a redeem, charge or checkout succeeds, and also when the server answers that the
     * account already has a subscription.
     */
    val alreadySubscribedEvent = SingleLiveEvent<Boolean>()

    /**
     * With no redeem code (null or empty), an order is placed right away. With a code, no order is
     * placed: the plain purchase button is shown, and a product that cannot renew goes straight
     * into proceedToPurchase, which redeems the code.
     */
    fun initForOrder(product: Product, youngFreeCode: String?, forcedRenewal: Boolean) {
        this.product = product
        redeemCode = youngFreeCode
        skipPaymentCheck = forcedRenewal
        // This runs before any request so that renewEnabled, which the consent is built from,
        // already holds the product's default.
        updateRenewOption()

        if (!this.hasRedeemCode()) {
            renewalRequired = true
            createPurchaseOrder()
        } else {
            showPurchaseButton()
            proceedIfNotRenewable()
        }
    }

    /**
     * initForOrder for the screen, which calls this each time its view is created: only the first
     * call places the order, so coming back to the screen does not place another one.
     */
    fun init(product: Product, redeemCode: String?, isNewUser: Boolean) {
        if (!this::product.isInitialized) {
            initForOrder(product, redeemCode, isNewUser)
        }
    }

    /**
     * Disposing the pending requests stops their callbacks from updating LiveData after the screen
     * is gone.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }

    private fun updateRenewOption() {
        // renewEnabled (sent as the consent) and renewOptionChecked are set independently. FORCED
        // keeps renewal enabled with renewOptionChecked false (the box hidden). IN shows the box with
        // the tick of renewOptionDefault, off, as renewal starts disabled.
        when (product.renewOptMethod) {
            ProductRenewalOptMethod.IN -> {
                renewEnabled = false

                renewOptionChecked.setValue(true)
                renewOptionDefault.setValue(false)
            }
            ProductRenewalOptMethod.OUT -> {
                renewEnabled = true

                renewOptionChecked.setValue(true)
                renewOptionDefault.setValue(true)
            }
            ProductRenewalOptMethod.FORCED -> {
                renewEnabled = true

                renewOptionChecked.setValue(false)
            }
            ProductRenewalOptMethod.DISABLED -> {
                renewEnabled = false

                renewOptionChecked.setValue(false)
            }
            else -> {
                renewEnabled = false

                renewOptionChecked.setValue(false)
                Timber.w("Unknown renewOptMethod used: %s", product.renewOptMethod)
            }
        }
        // The notice follows the consent value, not the checkbox, so a FORCED product shows it
        // although its box is hidden.
        updateRenewalNotice(renewEnabled)
    }

    /**
     * Shows the renewal box again after a flow has hidden it, keeping the current renewEnabled
     * rather than the product default. Unlike updateRenewOption, it changes neither renewEnabled
     * nor renewOptionDefault.
     */
    private fun updateRenewalOption() {
        when (product.renewOptMethod) {
            ProductRenewalOptMethod.IN,
            ProductRenewalOptMethod.OUT -> {
                renewOptionChecked.setValue(true)
                updateRenewalNotice(renewEnabled)
            }

            ProductRenewalOptMethod.FORCED,
            ProductRenewalOptMethod.DISABLED -> {
                renewOptionChecked.setValue(false)
                updateRenewalNotice(renewEnabled)
            }

            else -> Timber.w("Unknown renewOptMethod used: %s", product.renewOptMethod)
        }
    }

    /**
     * Called when the user ticks the box; the new value becomes the consent sent with the next
     * request and turns the notice on or off.
     */
    fun checkRenewalOption(isChecked: Boolean) {
        renewEnabled = isChecked
        renewOptionDefault.setValue(isChecked)
        updateRenewalNotice(isChecked)
    }

    /**
     * Redeems the stored code for the signed-in user. A missing code is reported as an
     * unknown-code platform error without a request. On success, the returned user replaces the
     * session user, and alreadySubscribedEvent moves the screen on.
     */
    private fun redeemForExistingUser(signupConsent: SignupConsent) {
        val redeemCode = this.redeemCode
        if (redeemCode == null) {
            val serverError = UipPlatformError(UipPlatformError.ServerErrorCode.ERR_VALUE_CODE_UNKNOWN)

            handleGenericError(serverError)
        } else {
            val subscriber = object : DisposableObserver<User>() {
                override fun onNext(user: User) {
                    SessionState.instance.setUser(user)
                    val subscription = user.subscription
                    if (subscription != null) {
                        analytics.trackSubscription(subscription)
                    }
                    analytics.trackEvent("Onboarding", "Redeem successful - existing user")
                    purchaseInProgress.setValue(false)
                    alreadySubscribedEvent.setValue(true)
                }

                override fun onComplete() {
                    Timber.d("Redeem for existing user successful")
                }

                override fun onError(throwable: Throwable) {
                    Timber.w(throwable, "An error occurred attempting to redeem for existing user")
                    analytics.trackEvent("Onboarding", "Redeem failed - unspecified")
                    handleGenericError(throwable)
                }
            }

            // subscribeWith returns the same observer, which is itself a Disposable, so it can be
            // added to disposables after the request has started.
            bysykkelService.redeemExistingCode(redeemCode, signupConsent).subscribeWith(subscriber)
            disposables.add(subscriber)
        }
    }

    /**
     * Example: with skipPaymentCheck false and a user who has a saved method, this returns false;
     * with no user, or a user without one, it returns true.
     */
    private fun requiresPaymentMethod(user: User?): Boolean {
        return skipPaymentCheck || user == null || !user.hasPaymentMethod()
    }

    private fun checkUserPaymentAndProceed() {
        // Reached only from the order-creation callback, after initForOrder has set
        // renewalRequired, so requiresRenewal is true at that point.
        if (requiresPaymentMethod(SessionState.instance.user) && !requiresRenewal()) {
            proceedToPurchase()
        }
    }

    /**
     * Used on the redeem path: a product that cannot renew needs no renewal choice, so the redeem
     * starts at once.
     */
    private fun proceedIfNotRenewable() {
        if (!isProductRenewable()) {
            proceedToPurchase()
        }
    }

    /**
     * Joins the two resource strings with a single space into one notice.
     */
    private fun updateRenewalNotice(renewEnabled: Boolean) {
        if (renewEnabled) {
            val renewal = resourcesProvider.getString(R.string.subscription_renewal_scheduled_after_activation)
            val editInfo = resourcesProvider.getString(R.string.purchase_edit_anytime)

            renewalNoticeText.setValue("$renewal $editInfo")
            renewalNoticeVisible.setValue(true)
        } else {
            renewalNoticeVisible.setValue(false)
        }
    }

    /**
     * isBlank also treats whitespace as empty, so "  " keeps the apply button disabled.
     */
    fun setDiscountCode(discountCode: String) {
        this.discountCode = discountCode
        discountApplyEnabled.setValue(!discountCode.isBlank())
    }

    /**
     * Each Milan ATM setter stores the raw text, then checks all three fields again, so the button
     * and error texts always match the latest input.
     */
    fun setMilanAtmId(milanAtmId: String) {
        this.milanAtmId = milanAtmId
        validateMilanAtmFields()
    }

    fun setMilanAtmSerial(milanAtmSerial: String) {
        this.milanAtmSerial = milanAtmSerial
        validateMilanAtmFields()
    }

    fun setMilanAtmFiscalCode(milanAtmFiscalCode: String) {
        // Locale.ROOT keeps the uppercasing independent of the device language, so the result
        // always compares against the A-Z range of the pattern.
        this.milanAtmFiscalCode = milanAtmFiscalCode.uppercase(Locale.ROOT)
        validateMilanAtmFields()
    }

    /**
     * Offline, only the no-connection error is shown. APPLY checks the fields again before
     * sending. REVOKE needs a placed order, and UNDEFINED does nothing.
     */
    fun clickMilanAtmApply() {
        if (!ConnectivityState.isConnected()) {
            Timber.d("No network. Cannot apply or revoke Milan ATM discount.")
            showNoConnectionError()
            return
        }
        when (milanAtmAction) {
            MilanAtmAction.APPLY -> applyMilanAtmDiscountFromOrder()
            MilanAtmAction.REVOKE -> {
                val order = subscriptionOrder
                if (order != null) {
                    revokeMilanAtmDiscount(order.orderId)
                }
            }

            else -> {}
        }
    }

    /**
     * APPLY needs both a placed order and a non-blank code; otherwise the click does nothing.
     */
    fun clickDiscount() {
        if (!ConnectivityState.isConnected()) {
            Timber.d("No network. Cannot apply or revoke discount code.")
            showNoConnectionError()
            return
        }
        when (discountAction) {
            DiscountAction.APPLY -> {
                val order = subscriptionOrder
                if (order != null && !discountCode.isBlank()) {
                    applyDiscountCode(order.orderId, discountCode)
                }
            }

            DiscountAction.REVOKE -> {
                val order = subscriptionOrder
                if (order != null) {
                    revokeDiscountCode(order.orderId)
                }
            }

            else -> {}
        }
    }

    fun openTermsAndPrivacy() {
        termsEvent.setValue(ScreenEvent.TERMS_OF_PURCHASE)
    }

    fun showTerms() {
        showTermsSection()
    }

    /**
     * Only the first partner of the product is considered. For Milan ATM, the flag is stored and
     * the button is shown with the current action: APPLY enables the button only when all fields
     * are valid, while REVOKE locks the fields and keeps the button enabled. For any other
     * partner, or no partner, the flag is cleared and the button is hidden.
     */
    fun setPartnerDiscount(checked: Boolean) {
        val partnerId = product.partners?.get(0)?.partnerId
        if (partnerId == PartnerId.MILAN_ATM) {
            partnerDiscountApplied = checked

            refreshMilanAtmAction()
            milanAtmChecked.setValue(checked)

            when (milanAtmAction) {
                MilanAtmAction.APPLY -> {
                    validateMilanAtmFields()
                }
                MilanAtmAction.REVOKE -> {
                    milanAtmEnabled.setValue(false)
                    setMilanAtmButtonEnabled(true)
                }

                else -> {}
            }
        } else {
            partnerDiscountApplied = false
            resetMilanAtmButton()
            milanAtmChecked.setValue(false)
        }
    }

    /**
     * The status string has to be the name of a PaymentWebStatus constant, since valueOf throws
     * otherwise. SUCCESS completes the waiting Completable, and every other status fails it with
     * one of the exceptions above. If no web page is waiting, nothing happens.
     */
    fun processWebUrlResult(paymentWebFlowStatus: String) {
        when (PaymentWebStatus.valueOf(paymentWebFlowStatus)) {
            PaymentWebStatus.SUCCESS -> {
                Timber.i("Payment web flow succeeded.")
                webFlowCallback?.onSuccess()
            }
            PaymentWebStatus.CANCELLED -> webFlowCallback?.onError(PaymentFlowCancelledInWeb())
            PaymentWebStatus.FAILED -> webFlowCallback?.onError(PaymentWebFlowFailed())
            else -> webFlowCallback?.onError(PaymentFlowCancelledByUser())
        }

        webFlowCallback = null
    }

    /**
     * Only Stripe has a terms link; for other providers nothing opens.
     */
    fun openPaymentProviderTerms() {
        when (getPaymentProvider()) {
            SystemMetadata.PaymentProvider.STRIPE -> {
                openUrlEvent.setValue(
                    OpenUrlEventData(
                        url = "https://stripe.com",
                        fallbackTitle = "Stripe"
                    )
                )
            }

            else -> {}
        }
    }

    /**
     * The one-click path charges the order directly; resetPurchaseState hides the sections and
     * sets purchaseInProgress before the request.
     */
    fun startChargeOrder() {
        resetPurchaseState()
        chargeOrder()
        analytics.trackEvent("Onboarding", "One-click buy - with ER")
    }

    /**
     * Sends the same order through the checkout web flow instead of charging the saved card.
     */
    fun useDifferentCard() {
        // Add new card to existing order
        resetPurchaseState()
        analytics.trackEvent("Onboarding", "Use different card")
        proceedWithCheckout(createSignupConsent())
    }

    /**
     * milanAtmButtonState always holds a value from its initializer, and each helper copies it,
     * changing only one or two fields.
     */
    private fun setMilanAtmButtonEnabled(value: Boolean) {
        milanAtmButtonState.setValue(milanAtmButtonState.value!!.copy(isEnabled = value))
    }

    /**
     * Uses the same first-partner rule as setPartnerDiscount.
     */
    fun showPartnerIfMilanAtm() {
        val partnerId = product.partners?.get(0)?.partnerId
        if (partnerId == PartnerId.MILAN_ATM) {
            showPartnerEvent.setValue(true)
        }
    }

    /**
     * The fields are checked again here because the button state may be out of date. Only values
     * that match the patterns get this far, so none of them is null, and the id parses as a small
     * Int; for example "0042" becomes 42.
     */
    private fun applyMilanAtmDiscountFromOrder() {
        if (areMilanAtmInputsValid()) {
            val order = subscriptionOrder
            if (order != null) {
                applyMilanAtmDiscount(
                    order.orderId,
                    MilanAtmInput(
                        milanAtmId!!.toInt(),
                        milanAtmSerial!!,
                        milanAtmFiscalCode!!
                    )
                )
            }
        }
    }

    /**
     * Hides the button, shows the spinner, locks the fields and clears the error while the request
     * runs. On success, the returned order and its discount replace the stored ones, and the
     * button and fields are set again from the resulting action. On failure, the fields are
     * unlocked and the server's message or the default error is shown.
     */
    private fun applyMilanAtmDiscount(orderId: String, input: MilanAtmInput) {
        resetMilanAtmButton()
        milanAtmLoading.setValue(true)
        milanAtmEnabled.setValue(false)
        errorShown.setValue(false)

        val milanAtmInput = PartnerDiscountInput.Builder().addMilanAtmInput(input).build()

        bysykkelService
            .applyPartnerDiscount(orderId, PartnerId.MILAN_ATM, milanAtmInput)
            .subscribe(object : SingleObserver<SubscriptionOrder> {
                override fun onSuccess(updatedOrder: SubscriptionOrder) {
                    Timber.d("Milan ATM discount successfully applied")
                    subscriptionOrder = updatedOrder
                    discount = updatedOrder.discount

                    updateOrderItems()

                    // A Milan ATM discount replaces the code section: discountSkipped keeps
                    // updateDiscountUi from showing it again, and the action becomes REVOKE.
                    if (discount != null) {
                        discountSkipped = true
                        discountApplied = false
                        milanAtmAction = MilanAtmAction.REVOKE
                        hideDiscountSection()
                    }

                    milanAtmLoading.setValue(false)
                    refreshMilanAtmAction()
                    // The fields stay editable only while the next action is APPLY.
                    milanAtmEnabled.setValue(milanAtmAction == MilanAtmAction.APPLY)
                    setMilanAtmButtonEnabled(true)
                }

                override fun onError(throwable: Throwable) {
                    Timber.w(throwable, "Milan ATM discount error")
                    milanAtmLoading.setValue(false)
                    milanAtmEnabled.setValue(true)
                    refreshMilanAtmAction()
                    setMilanAtmButtonEnabled(true)
                    // Partner discount server errors carry their own message; any other error
                    // shows the default text.
                    if (throwable is ApplyPartnerDiscountServerError) {
                        showPartnerDiscountError(throwable)
                    } else {
                        showErrorMessage(getDefaultErrorMessage())
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    /**
     * Returns true only when all three fields match their patterns; missing fields count as
     * invalid.
     */
    private fun areMilanAtmInputsValid(): Boolean {
        val (isIdValid, isSerialValid, isFiscalValid) = validateMilanAtmInputs()
        return isIdValid && isSerialValid && isFiscalValid
    }

    /**
     * Updates the button and all three error texts from the same check, so an empty field already
     * shows its error.
     */
    private fun validateMilanAtmFields() {
        val (isIdValid, isSerialValid, isFiscalValid) = validateMilanAtmInputs()
        setMilanAtmButtonEnabled(isIdValid && isSerialValid && isFiscalValid)
        milanAtmIdError.setValue(if (isIdValid) 0 else R.string.milan_atm_error_invalid_id_number)
        milanAtmSerialError.setValue(if (isSerialValid) 0 else R.string.milan_atm_error_wrong_serial_number_length)
        milanAtmFiscalError.setValue(if (isFiscalValid) 0 else R.string.milan_atm_error_wrong_fiscal_code_length)
    }

    private fun validateMilanAtmInputs(): Triple<Boolean, Boolean, Boolean> {
        return Triple(
            milanAtmId?.let { idPattern.matcher(it).matches() } ?: false,
            milanAtmSerial?.let { serialPattern.matcher(it).matches() } ?: false,
            milanAtmFiscalCode?.let { fiscalCodePattern.matcher(it).matches() } ?: false
        )
    }

    /**
     * Differs from hideDiscountSection in also hiding the button and disabling apply.
     */
    private fun resetDiscountSection() {
        discountButtonVisible.setValue(false)
        discountSectionVisible.setValue(false)
        discountApplyEnabled.setValue(false)
        discountLinkVisibility.setValue(Visibility.INVISIBLE)
        discountLoading.setValue(false)
        discountFieldsHidden.setValue(false)
    }

    /**
     * Hides the section but leaves the button and apply state untouched.
     */
    private fun hideDiscountSection() {
        discountSectionVisible.setValue(false)
        discountLinkVisibility.setValue(Visibility.INVISIBLE)
        discountLoading.setValue(false)
        discountFieldsHidden.setValue(false)
    }

    /**
     * revokeDiscount is a Maybe: a success value is a discount that still remains, and completion
     * means that no discount is left. Both paths set the action back to APPLY, clear
     * discountSkipped so the code section can return, and rebuild the whole screen through
     * finishPurchaseFlow.
     */
    private fun revokeMilanAtmDiscount(orderId: String) {
        resetMilanAtmButton()
        milanAtmLoading.setValue(true)
        milanAtmEnabled.setValue(false)
        errorShown.setValue(false)

        bysykkelService.revokeDiscount(orderId).subscribe(object : MaybeObserver<Discount> {
            override fun onSuccess(order: Discount) {
                Timber.d("Milan ATM discount code successfully revoked, auto-applied discount remains")
                updateAfterDiscountRemoval(order)
            }

            override fun onComplete() {
                Timber.d("Milan ATM discount code successfully revoked, no other discounts")
                updateAfterDiscountRemoval(null)
            }

            private fun updateAfterDiscountRemoval(order: Discount?) {
                milanAtmLoading.setValue(false)
                discount = order
                discountSkipped = false
                discountApplied = discount != null
                milanAtmAction = MilanAtmAction.APPLY
                refreshMilanAtmAction()
                setMilanAtmButtonEnabled(true)
                milanAtmEnabled.setValue(milanAtmAction == MilanAtmAction.APPLY)
                finishPurchaseFlow()
            }

            // On failure the action stays REVOKE, so the fields stay locked and the remove button
            // is shown again.
            override fun onError(e: Throwable) {
                Timber.w(e, "Revoking discount code failed")
                milanAtmLoading.setValue(false)
                milanAtmEnabled.setValue(false)
                refreshMilanAtmAction()
                setMilanAtmButtonEnabled(true)
                showErrorMessage(getDefaultErrorMessage())
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        })
    }

    /**
     * Hides the Milan ATM button and keeps its action and enabled state.
     */
    private fun resetMilanAtmButton() {
        milanAtmButtonState.setValue(milanAtmButtonState.value!!.copy(isVisible = false))
    }

    /**
     * Shows the button with the current action.
     */
    private fun refreshMilanAtmAction() {
        milanAtmButtonState.setValue(
            milanAtmButtonState.value!!.copy(
                milanAtmActionType = milanAtmAction,
                isVisible = true
            )
        )
    }

    /**
     * Example: a discountedCost of 150.0 on a product priced 200.0 gives 150.0; without a discount
     * it gives 200.0.
     */
    private fun getEffectivePrice(): Double {
        return discount?.discountedCost ?: product.price
    }

    private fun isProductRenewable() = product.isRenewable

    /**
     * With order lines, the product line shows the full price, struck through when there is a
     * discount. A discount line follows, and the purchase button shows the discounted price. With
     * no order, or no lines, an empty list is posted.
     */
    private fun updateOrderItems() {
        val orderLines = subscriptionOrder?.orderLines
        val items = ArrayList<OrderViewItem>()
        if (!orderLines.isNullOrEmpty()) {
            val priceFormat = PriceFormatter.formatPrice(product.price)
            val hasDiscount = discount != null
            items.add(
                OrderViewItem(
                    iconResId = R.drawable.ic_cart_alt,
                    itemText = product.name,
                    priceText = priceFormat,
                    isStrikeThrough = hasDiscount
                )
            )

            discount?.let { useDiscount ->
                items.add(buildDiscountItem(useDiscount))
                updatePurchaseButtonText()
            }
        }
        loading.setValue(true)
        orderItems.setValue(items.toList())
    }

    /**
     * Shown only when the product has partners and the device is online. The first call picks
     * REVOKE if the order already carries a Milan ATM discount, and APPLY otherwise; later calls
     * keep the action. The checkbox state is then pushed through setPartnerDiscount.
     */
    private fun updateMilanAtmSection() {
        if (!product.partners.isNullOrEmpty() && ConnectivityState.isConnected()) {
            milanAtmVisible.setValue(true)

            when (product.partners!![0].partnerId) {
                PartnerId.MILAN_ATM -> {
                    milanAtmButtonText.setValue(
                        TextWithFormat(
                            R.string.milan_atm_apply_discount
                        )
                    )

                    if (milanAtmAction == MilanAtmAction.UNDEFINED) {
                        milanAtmAction = if (discount?.partnerId == PartnerId.MILAN_ATM) {
                            partnerDiscountApplied = true
                            MilanAtmAction.REVOKE
                        } else {
                            MilanAtmAction.APPLY
                        }
                    }
                }

                else -> {}
            }

            milanAtmApplyState.setValue(partnerDiscountApplied)
            setPartnerDiscount(partnerDiscountApplied)
        } else {
            milanAtmVisible.setValue(false)
        }
    }

    /**
     * Rebuilds each section from the current subscriptionOrder, discount and session user.
     * finishPurchaseFlow runs it after order creation, payment failures and a Milan ATM revoke.
     */
    private fun refreshOrderUi() {
        updatePaymentMethodUi()
        showPaymentProviderLogo()
        showTermsSection()
        updatePurchaseButtonText()
        updateOrderItems()
        updateDiscountUi()
        updateMilanAtmSection()
    }

    /**
     * The terms checkbox is shown, enabled and already ticked.
     */
    private fun showTermsSection() {
        termsVisible.setValue(true)
        termsEnabled.setValue(true)
        termsChecked.setValue(true)
    }

    private fun getPaymentProvider(): SystemMetadata.PaymentProvider {
        return SessionState.instance.paymentProvider
    }

    /**
     * PAYEX pairs a text resource with its logo, while STRIPE passes 0 as the text id. The when
     * has no else branch, so each PaymentProvider constant needs a branch here.
     */
    private fun showPaymentProviderLogo() {
        val logo = when (getPaymentProvider()) {
            SystemMetadata.PaymentProvider.PAYEX -> R.string.onboarding_before_you_pay_secure_payment to R.drawable.logo_payex
            SystemMetadata.PaymentProvider.STRIPE -> 0 to R.drawable.ic_powered_by_stripe_light
        }

        logoVisibility.setValue(Visibility.VISIBLE)
        paymentLogo.setValue(PaymentProviderInfo(logo.first, logo.second))
    }

    /**
     * Does nothing when no user is signed in. A user with a saved method sees a text naming the
     * card's brand and last four digits, and the purchase button and the card entry are hidden.
     */
    private fun updatePaymentMethodUi() {
        SessionState.instance.user?.let {
            if (it.hasPaymentMethod()) {
                hidePaymentCard()

                (it.paymentMethod as CardPaymentMethod).let { card ->
                    val chargeText = TextWithFormat(
                        R.string.complete_purchase_we_will_charge,
                        arrayOf(card.displayBrand, card.last4Digits)
                    )
                    chargeInfoVisible.setValue(true)
                    cardChargeText.setValue(chargeText)
                }

                paymentSectionVisible.setValue(true)
            } else {
                paymentMethodVisible.setValue(false)
                chargeInfoVisible.setValue(false)
                paymentSectionVisible.setValue(false)
            }
        }
    }

    /**
     * The label takes the effective price, so it changes with every discount update.
     */
    private fun updatePurchaseButtonText() {
        purchaseButtonText.setValue(
            TextWithFormat(
                R.string.buy_or_proceed_button_purchase,
                arrayOf(
                    PriceFormatter.formatPrice(
                        getEffectivePrice()
                    )
                )
            )
        )
    }

    /**
     * There are three cases. With no order lines, the section and link are hidden. While
     * discountSkipped is true, the section is left as it is. Otherwise the section shows either an
     * auto-applied code with a remove action or an empty field with an apply action. Every case
     * resets the spinner and shows the fields.
     */
    private fun updateDiscountUi() {
        val orderLines = subscriptionOrder?.orderLines

        if (orderLines.isNullOrEmpty()) {
            discountSectionVisible.setValue(false)
            discountLinkVisibility.setValue(Visibility.INVISIBLE)
        } else if (!discountSkipped) {
            discountSectionVisible.setValue(true)

            val useDiscount = discount
            // An auto-applied code is shown with the option to remove it
            if (useDiscount != null &&
                useDiscount.partnerId == null &&
                !useDiscount.code.isNullOrBlank()
            ) {
                discountCode = useDiscount.code!!
                discountCodeText.setValue(discountCode)
                discountAction = DiscountAction.REVOKE

                discountLinkVisibility.setValue(Visibility.VISIBLE)
                discountButtonState.setValue(
                    TextWithFormat(
                        R.string.remove
                    )
                )
                discountButtonVisible.setValue(false)
                discountApplyEnabled.setValue(true)
            } else {
                discountButtonVisible.setValue(true)
                discountAction = DiscountAction.APPLY

                discountLinkVisibility.setValue(Visibility.VISIBLE)
                discountButtonState.setValue(
                    TextWithFormat(
                        R.string.discount_apply
                    )
                )
                discountApplyEnabled.setValue(!discountCode.isBlank())
            }
        }

        discountLoading.setValue(false)
        discountFieldsHidden.setValue(false)
    }

    /**
     * Example: with a non-empty discounted_price text, the line reads that text followed by "(-
     * amount)"; with an empty text, it is only "- amount". The price column shows the discounted
     * cost.
     */
    private fun buildDiscountItem(useDiscount: Discount): OrderViewItem {
        val discount = resourcesProvider.getString(R.string.discounted_price)
        val discountExplained = if (discount.isNotEmpty()) {
            discount + " (${formatDiscountAmount(useDiscount)})"
        } else {
            formatDiscountAmount(useDiscount)
        }
        val discountedPrice = PriceFormatter.formatPrice(useDiscount.discountedCost)

        return OrderViewItem(
            iconResId = R.drawable.ic_tag_alt,
            itemText = discountExplained,
            priceText = discountedPrice,
            isStrikeThrough = false
        )
    }

    /**
     * ABSOLUTE shows the amount as a price, and RELATIVE shows formatPercent's result followed by
     * "%". Both get a "- " prefix.
     */
    private fun formatDiscountAmount(useDiscount: Discount): String {
        val amount = when (useDiscount.discountType) {
            DiscountType.ABSOLUTE -> PriceFormatter.formatPrice(useDiscount.discountAmount)
            DiscountType.RELATIVE -> "${PriceFormatter.formatPercent(useDiscount.discountAmount)}%"
        }
        return "- $amount"
    }

    /**
     * The button and field are disabled, the spinner is shown and any old error is cleared before
     * the request is sent.
     */
    private fun applyDiscountCode(orderId: String, code: String) {
        discountApplyEnabled.setValue(false)
        discountLoading.setValue(true)
        discountButtonVisible.setValue(false)
        errorShown.setValue(false)

        bysykkelService.applyDiscount(orderId, code).subscribe(object : SingleObserver<Discount> {
            override fun onSuccess(remoteDiscount: Discount) {
                Timber.d("Discount code successfully applied")

                discountLoading.setValue(false)

                discount = remoteDiscount
                // Setting discountSkipped before updateDiscountUi leaves the section alone, so the
                // lines below set the remove state themselves.
                discountSkipped = true
                discountApplied = false

                updateOrderItems()
                updateDiscountUi()

                // This must follow updateDiscountUi, which resets discountFieldsHidden to false.
                discountFieldsHidden.setValue(true)

                discountAction = DiscountAction.REVOKE

                discountLinkVisibility.setValue(Visibility.VISIBLE)
                discountButtonState.setValue(
                    TextWithFormat(
                        R.string.remove
                    )
                )
                discountApplyEnabled.setValue(true)
            }

            override fun onError(throwable: Throwable) {
                Timber.w(throwable, "Applying discount code failed")

                discountLoading.setValue(false)
                discountApplyEnabled.setValue(true)
                discountButtonVisible.setValue(true)
                // DiscountCodeServerError has its own message mapping in showDiscountError; any
                // other error shows the default text.
                if (throwable is DiscountCodeServerError) {
                    showDiscountError(throwable)
                } else {
                    showErrorMessage(getDefaultErrorMessage())
                }
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        })
    }

    /**
     * Uses the same Maybe results as revokeMilanAtmDiscount, but only the order lines, the code
     * section and the button price are updated.
     */
    private fun revokeDiscountCode(orderId: String) {
        discountApplyEnabled.setValue(false)
        discountFieldsHidden.setValue(false)

        discountLoading.setValue(true)
        errorShown.setValue(false)

        bysykkelService.revokeDiscount(orderId).subscribe(object : MaybeObserver<Discount> {
            override fun onSuccess(order: Discount) {
                Timber.d("Discount code successfully revoked, auto-applied discount remains")
                updateAfterDiscountRemoval(order)
            }

            override fun onComplete() {
                Timber.d("Discount code successfully revoked, no other discounts")
                updateAfterDiscountRemoval(null)
            }

            private fun updateAfterDiscountRemoval(order: Discount?) {
                discountLoading.setValue(false)
                discountFieldsHidden.setValue(false)

                // Another discount may remain after the revoke
                discount = order
                discountSkipped = false
                discountApplied = discount != null
                updateOrderItems()
                updateDiscountUi()
                // updateOrderItems sets the button's price only while a discount remains.
                updatePurchaseButtonText()
            }

            override fun onError(e: Throwable) {
                Timber.w(e, "Revoking discount code failed")

                discountLoading.setValue(false)
                // On failure the code is still applied, so the fields are hidden again and remove
                // stays enabled for another try.
                discountFieldsHidden.setValue(true)
                discountApplyEnabled.setValue(true)
                showErrorMessage(getDefaultErrorMessage())
            }

            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }
        })
    }

    private fun resetTermsState() {
        termsVisible.setValue(false)
        termsEnabled.setValue(false)
        termsChecked.setValue(false)
    }

    /**
     * Every error path ends here or in showNoConnectionError, which both turn on errorShown.
     */
    private fun showErrorMessage(message: String) {
        errorShown.setValue(true)
        errorText.setValue(TextWithFormat(text = message))
    }

    /**
     * Uses the exception's localized message and falls back to the default text when it is null.
     */
    private fun showPartnerDiscountError(e: ApplyPartnerDiscountServerError) {
        e.localizedMessage?.let {
            showErrorMessage(it)
        } ?: showErrorMessage(getDefaultErrorMessage())
    }

    /**
     * A generic discount error shows the server text, while a known one is mapped to a string
     * resource through localizedDiscountMessage.
     */
    private fun showDiscountError(throwable: DiscountCodeServerError) {
        val errorMessage: String = if (throwable.isGenericDiscountError) {
            throwable.localizedMessage
        } else {
            resourcesProvider.getString(throwable.localizedDiscountMessage)
        }
        showErrorMessage(errorMessage)
    }

    /**
     * Unlike resetPurchaseState, this keeps the payment and discount sections and only hides the
     * renewal box, the notice and the terms.
     */
    private fun showRedeemInProgress() {
        errorShown.setValue(false)
        renewOptionChecked.setValue(false)
        renewalNoticeVisible.setValue(false)

        resetTermsState()
        purchaseInProgress.setValue(true)
    }

    /**
     * Clears the error and hides the renewal, payment, terms, discount and Milan ATM sections,
     * then marks a purchase as in progress.
     */
    private fun resetPurchaseState() {
        errorShown.setValue(false)
        renewOptionChecked.setValue(false)
        renewalNoticeVisible.setValue(false)
        paymentMethodVisible.setValue(false)
        chargeInfoVisible.setValue(false)
        paymentSectionVisible.setValue(false)
        termsChecked.setValue(false)
        resetDiscountSection()
        milanAtmChecked.setValue(false)
        milanAtmVisible.setValue(false)
        purchaseInProgress.setValue(true)
    }

    private fun getDefaultErrorMessage(): String {
        return resourcesProvider.getString(R.string.something_went_wrong_try_later)
    }

    /**
     * Hides the purchase button and the card entry.
     */
    private fun hidePaymentCard() {
        purchaseButtonVisible.setValue(false)
        paymentMethodVisible.setValue(false)
    }

    /**
     * Set up for the redeem path: no logo and no payment sections, the terms are shown, and the
     * button gets the plain completion label.
     */
    private fun showPurchaseButton() {
        logoVisibility.setValue(Visibility.INVISIBLE)

        paymentSectionVisible.setValue(false)
        paymentMethodVisible.setValue(false)
        chargeInfoVisible.setValue(false)

        showTermsSection()

        purchaseButtonText.setValue(
            TextWithFormat(
                R.string.buy_or_proceed_button_complete
            )
        )
    }

    /**
     * Null and empty both count as no code.
     */
    private fun hasRedeemCode(): Boolean {
        return redeemCode.isNullOrEmpty().not()
    }

    /** Completes or fails once the payment web flow reports its status through [processWebUrlResult]. */
    private fun processWebUrl(url: String): Completable {
        // Completable.create runs this block only when subscribed, so the callback is in place
        // before the URL event reaches the view.
        return Completable.create { emitter ->
            webFlowCallback = object : FlowCallback {
                override fun onSuccess() {
                    emitter.onComplete()
                }

                override fun onError(throwable: Throwable) {
                    emitter.onError(throwable)
                }
            }

            webUrlEvent.setValue(url)
        }
    }

    /**
     * Offline, only the no-connection error is shown. With a redeem code, the code is redeemed. A
     * forced renewal always goes to checkout. Otherwise a user with a saved method only gets a
     * confirmation message with the effective price, and no request is sent from here; anyone else
     * goes to checkout.
     */
    fun proceedToPurchase() {
        val connected = ConnectivityState.isConnected()
        if (!connected) {
            Timber.d("No network. Cannot proceed.")
            showNoConnectionError()

            return
        }

        val signupConsent = createSignupConsent()

        when {
            hasRedeemCode() -> {
                showRedeemInProgress()
                redeemForExistingUser(signupConsent)
            }
            skipPaymentCheck -> {
                resetPurchaseState()
                proceedWithCheckout(signupConsent)
            }
            else -> {
                // Comparing with true turns a missing user into false.
                val hasPayment = SessionState.instance.user?.hasPaymentMethod() == true
                if (hasPayment) {
                    val confirmMessage = buildConfirmMessage(PriceFormatter.formatPrice(getEffectivePrice()))
                    confirmMessageEvent.setValue(confirmMessage)
                } else {
                    resetPurchaseState()
                    proceedWithCheckout(signupConsent)
                }
            }
        }
    }

    private fun showNoConnectionError() {
        errorShown.setValue(true)
        errorText.setValue(
            TextWithFormat(
                R.string.reachability_no_connection
            )
        )
    }

    /**
     * True when the product renews or an order was placed at init.
     */
    private fun requiresRenewal(): Boolean {
        return product.isRenewable || renewalRequired
    }

    /**
     * The consent is built from the current renewEnabled each time, so it follows the latest
     * checkbox change.
     */
    private fun createSignupConsent(): SignupConsent {
        return SignupConsent(renewEnabled)
    }

    /**
     * Short-term products use the hour-count message and the others the season message. For
     * example, a product of 24 hours that is not full season uses formatHours(24) with the price,
     * while a full-season product or a duration of 0 uses the product name.
     */
    private fun buildConfirmMessage(price: String): String {
        val type = product.durationInHours

        return if (!product.isFullSeason && type != 0) {
            resourcesProvider.getString(
                R.string.onboarding_before_you_proceed_confirm_short_term_purchase,
                arrayOf(formatHours(type), price)
            )
        } else {
            resourcesProvider.getString(
                R.string.onboarding_before_you_proceed_confirm_season_purchase,
                arrayOf(product.name, price)
            )
        }
    }

    /**
     * The hour count chooses the plural form of the resource.
     */
    private fun formatHours(hours: Int): String {
        return resourcesProvider.getQuantityString(R.plurals.x_hours, hours)
    }

    /**
     * Does nothing when no order id is present; the consent is taken from the current checkbox
     * state.
     */
    private fun chargeOrder() {
        val orderId = subscriptionOrder?.orderId

        if (!orderId.isNullOrEmpty()) {
            chargePaymentIntent(orderId, createSignupConsent())
        }
    }

    /**
     * ChargeCompleted and ChargeCompletedSubscription finish at once, while
     * ConfirmationSessionStripe waits for the web page's status. After that, the user is fetched,
     * with the observeOn before andThen moving that subscription off the main thread. Each emitted
     * user updates the session, completion fires alreadySubscribedEvent, and a failure at any step
     * goes to handlePaymentFailure.
     */
    private fun chargePaymentIntent(orderId: String, signupConsent: SignupConsent) {
        val disposable = bysykkelService
            .payOrderCharge(orderId, signupConsent.renewProduct)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { charge ->
                when (charge) {
                    is ChargeCompleted -> {
                        Timber.d("Product order charge succeeded.")
                        Completable.complete()
                    }
                    is ChargeCompletedSubscription -> {
                        Timber.d("Subscription charge succeeded.")
                        Completable.complete()
                    }
                    is ConfirmationSessionStripe -> {
                        Timber.d("Product order charge initiated, redirecting to web url...")
                        processWebUrl(charge.redirectUrl)
                    }
                }
            }
            .observeOn(Schedulers.io())
            .andThen(bysykkelService.fetchUser())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { user ->
                    updateUserAfterPayment(user)
                },
                { throwable ->
                    Timber.w("Product order charge (or fetching updated user profile) failed.")
                    handlePaymentFailure(throwable)
                },
                {
                    purchaseInProgress.setValue(false)
                    alreadySubscribedEvent.setValue(true)
                }
            )

        disposables.add(disposable)
    }

    /**
     * An already-has-subscription error is handled like a success and raises
     * alreadySubscribedEvent. Cancelling in the web page and a failed web flow each show their own
     * message. A user cancel shows none. Other errors use the resource mapped from the exception,
     * with the default payment error as fallback. Apart from the first case, the screen is then
     * rebuilt.
     */
    private fun handlePaymentFailure(throwable: Throwable) {
        purchaseInProgress.setValue(false)

        if (throwable is UipPlatformError
            && throwable.serverErrorCode == UipPlatformError.ServerErrorCode.ERR_VALUE_CODE_ACCOUNT_ALREADY_HAS_SUBSCRIPTION
        ) {
            Timber.w("Redirecting as user already has a subscription.")
            alreadySubscribedEvent.setValue(true)
        } else when (throwable) {
            is PaymentFlowCancelledInWeb -> {
                Timber.w("Payment flow has been cancelled in web.")

                analytics.trackEvent("Onboarding", "Purchase failed - cancelled")
                showErrorMessage(resourcesProvider.getString(R.string.platform_error_purchase_cancelled))
                finishPurchaseFlow()
            }
            is PaymentFlowCancelledByUser -> {
                Timber.w("Payment flow could be cancelled by user.")

                finishPurchaseFlow()
            }
            is PaymentWebFlowFailed -> {
                Timber.w("Payment flow failed.")

                analytics.trackEvent("Onboarding", "Purchase failed - unspecified")
                showErrorMessage(resourcesProvider.getString(R.string.error_payment_default))
                finishPurchaseFlow()
            }
            else -> {
                Timber.w("Generic payment failure handling for " + throwable.javaClass.simpleName)

                analytics.trackEvent("Onboarding", "Purchase failed")
                showErrorMessage(getErrorMessageFromResources(throwable, resourcesProvider, R.string.error_payment_default))
                finishPurchaseFlow()
            }
        }
    }

    /**
     * Used on the redeem path: the message is mapped from the exception with the generic error as
     * fallback, and the redeem layout is restored.
     */
    private fun handleGenericError(throwable: Throwable) {
        purchaseInProgress.setValue(false)
        showErrorMessage(getErrorMessageFromResources(throwable, resourcesProvider, R.string.error_generic))
        finishRedeemFlow()
    }

    /**
     * Both finish methods bring back the renewal box that resetPurchaseState or
     * showRedeemInProgress hid; this one also rebuilds the order sections.
     */
    private fun finishPurchaseFlow() {
        refreshOrderUi()

        updateRenewalOption()
    }

    /**
     * Restores the redeem layout, which has no order sections.
     */
    private fun finishRedeemFlow() {
        showPurchaseButton()
        updateRenewalOption()
    }

    /**
     * Replaces the session user, so the saved payment method and subscription are current after
     * paying.
     */
    private fun updateUserAfterPayment(user: User) {
        SessionState.instance.setUser(user)
        Timber.d("User profile is updated after payment.")
    }

    /**
     * Does nothing without an order id, as chargeOrder does.
     */
    private fun proceedWithCheckout(signupConsent: SignupConsent) {
        val orderId = subscriptionOrder?.orderId
        if (!orderId.isNullOrEmpty()) {
            startCheckout(orderId, signupConsent)
        }
    }

    /**
     * Offline, every order section is hidden and the no-connection error is shown without a
     * request. Otherwise the screen is reset, and the order is placed for the product's id. On
     * success, the order and its discount are stored and the screen is rebuilt. On failure, the
     * screen is rebuilt with no order and orderFailedEvent is raised.
     */
    private fun createPurchaseOrder() {
        val isNetworkConnected = ConnectivityState.isConnected()
        if (!isNetworkConnected) {
            Timber.d("No network. Cannot create purchase order.")

            loading.setValue(false)
            hideDiscountSection()
            termsChecked.setValue(false)
            paymentMethodVisible.setValue(false)
            paymentSectionVisible.setValue(false)
            logoVisibility.setValue(Visibility.INVISIBLE)
            renewOptionChecked.setValue(false)
            renewalNoticeVisible.setValue(false)
            showNoConnectionError()
            return
        }

        resetPurchaseState()

        bysykkelService
            .placeSubscription(product.id)
            .subscribe(object : SingleObserver<SubscriptionOrder> {
                override fun onSuccess(order: SubscriptionOrder) {
                    Timber.d("Purchase order successfully created")
                    purchaseInProgress.setValue(false)
                    subscriptionOrder = order
                    discount = order.discount

                    // An order that arrives with a discount is marked as auto-applied.
                    if (discount != null) {
                        discountApplied = true
                    }

                    finishPurchaseFlow()
                    checkUserPaymentAndProceed()
                }

                override fun onError(throwable: Throwable) {
                    if (throwable is SubscriptionOrderServerError) {
                        Timber.w("Purchase order creation failed: code=" + throwable.errorCode + ", msg=" + throwable.message)
                    } else {
                        Timber.w(throwable, "Purchase order creation failed.")
                    }
                    purchaseInProgress.setValue(false)
                    finishPurchaseFlow()
                    orderFailedEvent.setValue(true)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    /**
     * The checkout always opens a web page, then fetches the user. Outcomes are handled as in
     * chargePaymentIntent, with completion raising alreadySubscribedEvent.
     */
    private fun startCheckout(orderId: String, signupConsent: SignupConsent) {
        bysykkelService.payOrderCheckout(orderId, signupConsent.renewProduct)
            .observeOn(AndroidSchedulers.mainThread())
            .flatMapCompletable { checkoutSession ->
                Timber.d("Product order checkout initiated, redirecting to web url...")
                processWebUrl(checkoutSession.redirectUrl)
            }
            .observeOn(Schedulers.io())
            .andThen(bysykkelService.fetchUser())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<User> {
                override fun onNext(user: User) {
                    updateUserAfterPayment(user)
                }

                override fun onComplete() {
                    purchaseInProgress.setValue(false)
                    alreadySubscribedEvent.setValue(true)
                }

                override fun onError(e: Throwable) {
                    Timber.w("Product order checkout (or fetching updated user profile) failed.")
                    handlePaymentFailure(e)
                }

                override fun onSubscribe(d: Disposable) {
                    disposables.add(d)
                }
            })
    }

    /**
     * Connects processWebUrl's emitter to processWebUrlResult.
     */
    interface FlowCallback {
        fun onSuccess()

        fun onError(throwable: Throwable)
    }

    /**
     * A textResId of 0 means the provider shows no text next to the logo.
     */
    data class PaymentProviderInfo(
        val textResId: Int,
        val imageResId: Int
    )

    /**
     * isStrikeThrough marks the product line's full price when a discount follows it.
     */
    data class OrderViewItem(
        val iconResId: Int,
        val itemText: String,
        val priceText: String,
        val isStrikeThrough: Boolean
    )

    /**
     * Copied field by field through setMilanAtmButtonEnabled, resetMilanAtmButton and
     * refreshMilanAtmAction.
     */
    data class MilanAtmActionButtonState(
        val milanAtmActionType: MilanAtmAction,
        val isVisible: Boolean,
        val isEnabled: Boolean
    )

    /**
     * fallbackTitle is passed with the url for the view to use.
     */
    data class OpenUrlEventData(
        val url: String,
        val fallbackTitle: String
    )

    enum class DiscountAction {
        APPLY, REVOKE, UNDEFINED
    }

    /**
     * UNDEFINED means updateMilanAtmSection has not chosen an action yet; clickMilanAtmApply
     * ignores it.
     */
    enum class MilanAtmAction {
        APPLY, REVOKE, UNDEFINED
    }

    enum class ScreenEvent {
        TERMS_OF_PURCHASE
    }
}
