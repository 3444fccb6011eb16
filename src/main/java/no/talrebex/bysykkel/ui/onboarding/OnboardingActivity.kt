/*
 * Hosts the onboarding flow. It observes the view model's navigation, logout, error and terms
 * events and turns each posted OnboardingStep into a fragment transaction, a dialog or an activity
 * start. The view model decides which step comes next, and this activity only shows it. On first
 * creation it passes the launch intent's flags to the view model's start. The companion's intent
 * builders set those flags, so a caller picks the entry path by the builder it uses. Intercom
 * in-app messages are hidden while the activity is resumed and shown again when it pauses.
 */
package no.talrebex.bysykkel.ui.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import no.talrebex.bysykkel.trondheim.R
import io.intercom.android.sdk.Intercom
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.databinding.ActivityOnboardingBinding
import no.talrebex.bysykkel.event.ActivityStarter
import no.talrebex.bysykkel.event.FragmentNavigator
import no.talrebex.bysykkel.event.KeyboardUtils
import no.talrebex.bysykkel.event.SoftInputHelper
import no.talrebex.bysykkel.login.onetime.ui.OneTimeCodeFragment
import no.talrebex.bysykkel.login.phone.mvp.PhoneNumberFragment
import no.talrebex.bysykkel.onboarding.OnboardingFragment
import no.talrebex.bysykkel.map.marker.Refreshable
import no.talrebex.bysykkel.map.marker.StationsMapFragment
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedFragment
import no.talrebex.bysykkel.ui.onboarding.products.ProductsOnboardingFragment
import no.talrebex.bysykkel.ui.onboarding.profile.OnboardingProfileFragment
import no.talrebex.bysykkel.ui.onboarding.redeem.RedeemCodeFragment
import no.talrebex.bysykkel.ui.onboarding.redeem.ValidCodeFragment
import no.talrebex.bysykkel.ui.onboarding.success.PurchaseSuccessFragment
import no.talrebex.bysykkel.ui.onboarding.terms.TermsFragment
import no.talrebex.bysykkel.ui.payment.PaymentWebFragment
import no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationFragment
import timber.log.Timber

class OnboardingActivity : HiltOnboardingActivity(), KeyboardHider, Refreshable {

    private val viewModel: OnboardingViewModel by viewModels()
    private lateinit var binding: ActivityOnboardingBinding
    /**
     * Holds the value returned by FragmentNavigator.replace for the before-you-proceed screen and
     * survives recreation through the saved instance state; NO_TRANSACTION_ID means none is
     * recorded.
     */
    private var beforeYouProceedTransactionId = NO_TRANSACTION_ID

    override fun getLayoutId(): Int = 0 //The layout is defined via binding object

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding is assigned before super.onCreate so that getRootView can return
        // binding.root if the base class asks for it during its own onCreate; reading the lateinit
        // any earlier would throw.
        binding = ActivityOnboardingBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)
        // Each view model stream drives one handler here: navigation drives screens, logout drives
        // handleLoggedIn, errors show a toast and terms acceptance clears the back stack.
        viewModel.navigation.observe(this, ::navigate)
        viewModel.logoutEvents.observe(this, ::handleLoggedIn)
        viewModel.errorMessage.observe(this, ::showToast)
        viewModel.termsAcceptedEvents.observe(this) { clearBackStack() }

        // Only a fresh launch starts the flow. After recreation the view model and the fragment
        // back stack are restored, and calling start again would post a new step on top of them.
        if (savedInstanceState == null) {
            // A missing new-user flag counts as a new user, while the other three flags default to
            // false.
            val newUser = intent.getBooleanExtra(EXTRA_IS_NEW_USER, true)
            val authRequired = intent.getBooleanExtra(EXTRA_IS_AUTH_REQUIRED, false)
            val profileInput = intent.getBooleanExtra(EXTRA_IS_PROFILE_INPUT, false)
            val productPurchase = intent.getBooleanExtra(EXTRA_IS_PRODUCT_PURCHASE, false)
            viewModel.start(newUser, authRequired, profileInput, productPurchase)
        }
    }

    override fun onPause() {
        super.onPause()
        // Visibility is restored on pause because onResume hides Intercom messages for as long as
        // this activity is in front.
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.VISIBLE)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // An old bundle without the key falls back to NO_TRANSACTION_ID.
        beforeYouProceedTransactionId = savedInstanceState.getInt(
            KEY_BEFORE_YOU_PROCEED_FRAGMENT_TRANSACTION_ID, NO_TRANSACTION_ID
        )
    }

    override fun onResume() {
        super.onResume()
        Intercom.client().setInAppMessageVisibility(Intercom.Visibility.GONE)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_BEFORE_YOU_PROCEED_FRAGMENT_TRANSACTION_ID, beforeYouProceedTransactionId)
    }

    // Results for this request code are forwarded to the map fragment
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MAP_FRAGMENT_REQUEST_CODE) {
            // If the fragment in R.id.fragment is not a StationsMapFragment, the lookup is null
            // and the result is dropped.
            val realFragment = findOnboardingFragment(supportFragmentManager)
            realFragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun getRootView(): View {
        return binding.root
    }

    override fun hideKeyboard() {
        // Uses the decor view's window token, so the keyboard is hidden whichever view currently
        // has focus.
        SoftInputHelper.hideSoftInput(KeyboardUtils.getInputMethodManager(this), window.decorView.windowToken)
    }

    /**
     * Implements Refreshable by popping the top back stack entry at once.
     */
    override fun refresh() {
        supportFragmentManager.popBackStackImmediate()
    }

    /**
     * The when covers every OnboardingStep, so a new enum value will not compile until it is given
     * a screen here. PROFILE_DATA_INPUT goes through handleBack, which decides between restarting
     * the activity and showing the profile screen.
     */
    private fun navigate(step: OnboardingStep) {
        when (step) {
            OnboardingStep.WELCOME -> showWelcome()
            OnboardingStep.MAP_PREVIEW -> showMapPreview()
            OnboardingStep.SIGNUP -> showSignup()
            OnboardingStep.REDEEM_CODE -> showRedeemCode()
            OnboardingStep.REDEEM_CODE_VALID -> showRedeemCodeValid()
            OnboardingStep.LOGIN -> showLogin()
            OnboardingStep.SMS_VERIFICATION -> showSmsVerification()
            OnboardingStep.USER_ACCOUNT_DEACTIVATED -> showDeactivatedScreen()
            OnboardingStep.TERMS -> showTerms()
            OnboardingStep.BEFORE_YOU_PROCEED -> showBeforeYouProceed()
            OnboardingStep.PAYMENT -> showPayment()
            OnboardingStep.PRODUCT_OBTAIN_SUCCESS -> showProductObtainSuccess()
            OnboardingStep.PROFILE_DATA_INPUT -> handleBack()
            OnboardingStep.MAP_MAIN -> showMap()
            OnboardingStep.PRODUCTS -> showProducts()
        }
    }

    private fun handleLoggedIn(isLoggedIn: Boolean) {

        // The flag is the view model's hasApiToken result. Only a session with a token is logged
        // out through App and sent back to the auth-required entry. If the application is not an
        // App, the cast gives null and only the restart happens.
        if (isLoggedIn) {
            val app = application as? App
            app?.logout()
            ActivityStarter.start(this, createAuthRequiredIntent(this))
        }

    }

    private fun showBeforeYouProceed() {
        // Unlike the other steps, this replace is added to the back stack and its return value is
        // kept.
        beforeYouProceedTransactionId = FragmentNavigator.replace(
            supportFragmentManager,
            fragment = BeforeYouProceedFragment.create(),
            addToBackStack = true
        )
    }

    private fun showTerms() {
        FragmentNavigator.add(supportFragmentManager, TermsFragment())
    }

    private fun showPayment() {
        // A PAYMENT step posted before onPaymentUrl, with a null URL, shows nothing.
        viewModel.paymentUrl?.let { paymentUrl ->
            PaymentWebFragment.Factory.newInstance("PaymentWebRequest", paymentUrl)
                .show(supportFragmentManager, "PaymentWeb")
        }
    }

    private fun showWelcome() {
        FragmentNavigator.add(supportFragmentManager, OnboardingFragment.newInstance())
    }

    private fun showMapPreview() {
        FragmentNavigator.replace(supportFragmentManager, StationsMapFragment.newInstance(true))
    }

    private fun showLogin() {
        FragmentNavigator.replace(supportFragmentManager, PhoneNumberFragment.getInstance())
    }

    private fun showSmsVerification() {
        FragmentNavigator.replace(supportFragmentManager, OneTimeCodeFragment.newInstance())
    }

    private fun showMap() {
        ActivityStarter.startActivityOf(this, MainActivity::class.java)
    }

    private fun showProducts() {
        FragmentNavigator.add(
            supportFragmentManager,
            ProductsOnboardingFragment.newInstance(isUserLoggedIn = true),
            tag = "Products"
        )
    }

    private fun showSignup() {
        FragmentNavigator.replace(supportFragmentManager, ProductsOnboardingFragment.newInstance())
    }

    private fun showRedeemCode() {
        FragmentNavigator.replace(supportFragmentManager, RedeemCodeFragment.newInstance())
    }

    private fun showRedeemCodeValid() {
        FragmentNavigator.replace(supportFragmentManager, ValidCodeFragment.newInstance())
    }

    private fun showProductObtainSuccess() {
        // Fragment transactions after the state is saved throw, so the step is skipped entirely
        // while the activity is stopped.
        if (!supportFragmentManager.isStateSaved) {
            // Pops every entry so Back from the success screen cannot reach the purchase steps.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val fragment = PurchaseSuccessFragment.newInstance()
            FragmentNavigator.replace(supportFragmentManager, fragment, false)
        }
    }

    private fun showProfileDataInput() {
        Timber.d("Requesting profile data screen as newUser=%b", viewModel.isNewUser)
        FragmentNavigator.replace(supportFragmentManager, OnboardingProfileFragment.newInstance())
    }

    /**
     * Runs on each terms acceptance event, dropping every fragment on the back stack.
     */
    private fun clearBackStack() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    private fun showDeactivatedScreen() {
        FragmentNavigator.replace(supportFragmentManager, fragment = AccountDeactivationFragment.newInstance())
    }

    /**
     * Despite its name, this returns the fragment in R.id.fragment only when it is a
     * StationsMapFragment.
     */
    private fun findOnboardingFragment(manager: FragmentManager): StationsMapFragment? {
        return manager.findFragmentById(R.id.fragment) as? StationsMapFragment
    }

    private fun showToast(@StringRes message: Int) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    private fun handleBack() {
        // With screens on the stack, the activity restarts through the profile-input intent
        // instead of stacking the profile screen. The new instance's start posts
        // PROFILE_DATA_INPUT again and reaches this method with an empty stack, which takes the
        // else branch.
        if (supportFragmentManager.backStackEntryCount > 0) {
            ActivityStarter.restart(this, createProfileInputIntent(this, viewModel.isNewUser))
        } else {
            showProfileDataInput()
        }
    }

    object IntentFactory {
        /**
         * A new user gets the terms step; an existing one is routed as a returning user, which
         * shows the terms when they are not accepted yet, and otherwise checks the profile.
         */
        fun termsIntent(context: Context, isNewUser: Boolean): Intent =
            Intent(context, OnboardingActivity::class.java).apply {
                putExtra(EXTRA_IS_NEW_USER, isNewUser)
            }
    }

    companion object {
        /**
         * Exposes IntentFactory through the companion so callers can reach termsIntent as
         * OnboardingActivity.intentFactory.
         */
        val intentFactory = IntentFactory

        private const val EXTRA_IS_NEW_USER = "key_is_new_user"
        private const val EXTRA_IS_PROFILE_INPUT = "key_is_profile_input"
        private const val EXTRA_IS_AUTH_REQUIRED = "key_is_auth_required"
        private const val EXTRA_IS_PRODUCT_PURCHASE = "key_is_product_purchase"
        private const val KEY_BEFORE_YOU_PROCEED_FRAGMENT_TRANSACTION_ID =
            "key_before_you_proceed_fragment_transaction_id"
        /**
         * Sentinel used when no before-you-proceed transaction id has been stored.
         */
        private const val NO_TRANSACTION_ID = -1
        /**
         * Only results carrying this request code are passed on in onActivityResult.
         */
        private const val MAP_FRAGMENT_REQUEST_CODE = 7

        /**
         * Leaves the new-user flag unset, so it defaults to true, but start checks auth first and
         * posts WELCOME.
         */
        fun createAuthRequiredIntent(context: Context): Intent {
            return Intent(context, OnboardingActivity::class.java).apply {
                putExtra(EXTRA_IS_AUTH_REQUIRED, true)
            }
        }

        /**
         * With every other flag false, start goes to routeExistingUser: a deactivated account, the
         * terms, or the profile check.
         */
        fun createReturningUserIntent(context: Context): Intent {
            return Intent(context, OnboardingActivity::class.java).apply {
                putExtra(EXTRA_IS_NEW_USER, false)
            }
        }

        /**
         * start checks profile input right after auth, so this posts PROFILE_DATA_INPUT whatever
         * the new-user value is; that value is still stored for later routing.
         */
        fun createProfileInputIntent(context: Context, isNewUser: Boolean): Intent {
            return Intent(context, OnboardingActivity::class.java).apply {
                putExtra(EXTRA_IS_NEW_USER, isNewUser)
                putExtra(EXTRA_IS_PROFILE_INPUT, true)
            }
        }

    }
}
