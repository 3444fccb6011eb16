/*
 * Decides the onboarding route and publishes it as OnboardingStep events that OnboardingActivity
 * turns into screens. Screens report user actions through the public methods, and each one sets
 * state and posts the next step. Routing depends mostly on isNewUser and on the user cached in
 * SessionState, checked in a fixed order: deactivation, then terms, then profile completeness. The
 * new-user flag, product, redeem code and phone number are mirrored into SavedStateHandle so they
 * survive process death. Auth errors from AuthErrorHandler and missing cached users both end in a
 * logout event.
 */
package no.talrebex.bysykkel.ui.onboarding

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import javax.inject.Inject
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.pricing.AuthErrorHandler
import no.talrebex.bysykkel.trondheim.R
import timber.log.Timber

class OnboardingViewModel @Inject constructor(
    private val analytics: Analytics,
    private val savedStateHandle: SavedStateHandle,
    networkErrorRepository: AuthErrorHandler
) : ViewModel() {

    /**
     * Kept only so onCleared can dispose the authErrors subscription.
     */
    private var networkErrorDisposable: Disposable? = null

    /**
     * The activity observes these events: navigation carries the next step, logoutEvents carries
     * whether a token existed, errorMessage carries a string resource id and termsAcceptedEvents
     * triggers a back stack clear.
     */
    val navigation = SingleLiveEvent<OnboardingStep>()
    val logoutEvents = SingleLiveEvent<Boolean>()
    val errorMessage = SingleLiveEvent<Int>()
    val termsAcceptedEvents = SingleLiveEvent<Boolean>()

    var product: Product? = null
        private set
    var phoneNumber: String? = null
        private set
    var isNewUser = true
        private set

    var redeemCode: String? = null
        private set

    /**
     * The SMS code and payment URL are kept only in memory, unlike the fields restored in init.
     */
    var smsVerificationCode: String? = null
        private set

    var paymentUrl: String? = null
        private set

    init {
        // When nothing is saved the user is treated as new, which matches the activity's default
        // for a missing extra.
        isNewUser = savedStateHandle.get<Boolean>(IS_NEW_USER) ?: true
        product = savedStateHandle.get<Product>(PRODUCT)
        redeemCode = savedStateHandle.get<String>(REDEEM_CODE)
        phoneNumber = savedStateHandle.get<String>(PHONE_NUMBER)
        // Any auth error while this view model lives triggers logout.
        networkErrorDisposable = networkErrorRepository.authErrors.subscribe { handleAuthError() }
    }

    /**
     * Apart from the restore in init, every change to isNewUser goes through here, so the saved
     * copy stays in sync.
     */
    private fun setNewUser(isNew: Boolean) {
        isNewUser = isNew
        savedStateHandle[IS_NEW_USER] = isNew
    }

    private fun routeByProfile(user: User) {
        // Both conditions are needed for the map. For example, a new user with a complete profile
        // still gets PROFILE_DATA_INPUT.
        if (user.hasCompleteProfile() && !isNewUser) {
            Timber.d("User has complete profile and it is not new user. Going to map.")
            navigation.value = OnboardingStep.MAP_MAIN
        } else {
            Timber.d("Ask for profile data input.")
            navigation.value = OnboardingStep.PROFILE_DATA_INPUT
        }
    }

    private fun checkProfileCompleteness() {
        val cachedUser = SessionState.instance.currentUser
        // Without a cached user the profile cannot be checked, so a generic error is shown and a
        // logout is requested.
        if (cachedUser != null) {
            Timber.d("Cached user exists.")
            routeByProfile(cachedUser)
        } else {
            Timber.e("Trying to verify profile completeness: cached user is null. Force logout.")
            errorMessage.setValue(R.string.error_generic)
            logout()
        }
    }

    private fun handleAuthError() {
        Timber.d("Handle auth error (onboarding)")
        logout()
    }

    private fun routeExistingUser() {
        val cachedUser = SessionState.instance.currentUser
        // Deactivation is checked before terms, so a deactivated user never sees the terms. A null
        // user falls through to checkProfileCompleteness, which logs out.
        if (cachedUser?.userDeletionRequest != null) {
            Timber.d("User account was deactivated: ${cachedUser.userDeletionRequest?.source}")
            navigation.value = OnboardingStep.USER_ACCOUNT_DEACTIVATED
        } else if (cachedUser != null && !cachedUser.agreedToTerms) {
            Timber.d("Showing Terms for existing user, who has no accepted Terms (considering as New user)")
            // Marking the user as new changes later routing: after the terms, routeByProfile asks
            // for profile data, and onLoginRequested goes to LOGIN.
            setNewUser(true)
            navigation.value = OnboardingStep.TERMS
        } else {
            Timber.d("Existing user already accepted terms. Checking profile completeness.")
            checkProfileCompleteness()
        }
    }

    private fun showTermsForNewUser() {
        Timber.d("Showing Terms for new user")
        navigation.value = OnboardingStep.TERMS
    }

    /**
     * New users log in first, while returning users skip straight to the before-you-proceed step.
     */
    fun onLoginRequested() {
        if (isNewUser) {
            navigation.value = OnboardingStep.LOGIN
        } else {
            navigation.value = OnboardingStep.BEFORE_YOU_PROCEED
        }
    }

    fun navigateToMap() {
        navigation.value = OnboardingStep.MAP_MAIN
    }

    fun startExistingUserLogin() {
        setNewUser(false)
        navigation.value = OnboardingStep.LOGIN
    }

    fun navigateToMapPreview() {
        navigation.value = OnboardingStep.MAP_PREVIEW
    }

    fun navigateToRedeemCode() {
        navigation.value = OnboardingStep.REDEEM_CODE
    }

    fun startSignup() {
        setNewUser(true)
        analytics.trackEvent("Login", "Buy subscription")
        navigation.value = OnboardingStep.SIGNUP
    }

    /**
     * The flags are checked in order: auth, then profile input, then new user, then product
     * purchase. For example, authRequired=true with newUser=true posts WELCOME. The new-user value
     * is stored before any branch runs.
     */
    fun start(newUser: Boolean, authRequired: Boolean, profileInput: Boolean, productPurchase: Boolean) {
        setNewUser(newUser)
        if (authRequired) {
            navigation.value = OnboardingStep.WELCOME
        } else if (profileInput) {
            navigation.value = OnboardingStep.PROFILE_DATA_INPUT
        } else if (newUser) {
            showTermsForNewUser()
        } else {
            if (productPurchase) {
                Timber.d("Showing products screen as purchasing new subscription as existing user.")
                navigation.value = OnboardingStep.PRODUCTS
            } else {
                routeExistingUser()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the auth error subscription.
        networkErrorDisposable?.dispose()
    }

    fun logout() {
        // Emits whether a token exists; the activity only performs a logout when the value is
        // true.
        logoutEvents.value = SessionState.instance.hasApiToken()
    }

    fun onUserLoaded(user: User) {
        routeByProfile(user)
    }

    /**
     * An existing user goes straight to the map, while a new user first has the profile check,
     * which may ask for profile data.
     */
    fun onProductObtained() {
        if (isNewUser) {
            Timber.d("Product obtained for new user. Checking profile completeness.")
            checkProfileCompleteness()
        } else {
            Timber.d("Product obtained for existing user. Going directly to map.")
            navigation.value = OnboardingStep.MAP_MAIN
        }
    }

    fun onSmsCodeSent(phoneNumber: String, code: String?) {
        this.phoneNumber = phoneNumber
        savedStateHandle[PHONE_NUMBER] = phoneNumber

        smsVerificationCode = code
        navigation.value = OnboardingStep.SMS_VERIFICATION
    }

    /**
     * The product is saved before routing so that continueAfterTerms can later see it for a new
     * user.
     */
    fun onProductSelected(productToPurchase: Product) {
        product = productToPurchase
        savedStateHandle[PRODUCT] = productToPurchase

        if (isNewUser) {
            navigation.value = OnboardingStep.LOGIN
        } else {
            navigation.setValue(OnboardingStep.BEFORE_YOU_PROCEED)
        }
    }

    fun onProductObtainSuccess() {
        navigation.value = OnboardingStep.PRODUCT_OBTAIN_SUCCESS
    }

    fun onRedeemCodeValid(redeemCode: String, product: Product) {
        this.redeemCode = redeemCode
        savedStateHandle[REDEEM_CODE] = redeemCode

        this.product = product
        savedStateHandle[PRODUCT] = product

        navigation.value = OnboardingStep.REDEEM_CODE_VALID
    }

    fun onPaymentUrl(paymentUrl: String) {
        this.paymentUrl = paymentUrl
        navigation.value = OnboardingStep.PAYMENT
    }

    fun continueAfterTerms() {
        // A new user who has already chosen a product goes on to confirm the purchase; everyone
        // else has the profile check.
        if (isNewUser && product != null) {
            Timber.d("onTermsAccepted: BeforeYouProceed for new user purchasing product")
            navigation.value = OnboardingStep.BEFORE_YOU_PROCEED
        } else {
            Timber.d("onTermsAccepted: Checking profile completeness.")
            checkProfileCompleteness()
        }
    }

    fun onTermsAccepted() {
        // Sent before routing so the activity clears its back stack before the next step's screen
        // is added.
        termsAcceptedEvents.value = true
        if (isNewUser) {
            showTermsForNewUser()
        } else {
            routeExistingUser()
        }
    }

    companion object {
        private const val IS_NEW_USER = "IS_NEW_USER"
        private const val PRODUCT = "PRODUCT"
        private const val REDEEM_CODE = "REDEEM_CODE"
        private const val PHONE_NUMBER = "PHONE_NUMBER"
    }
}
