/*
 * Hosts the profile screens in one fragment container. It always starts with the account sheet,
 * then opens any subscreen named in EXTRA_PROFILE_SUBSCREEN on top of it. Other screens call its
 * public open methods to push subscreens with slide animations, open invoices, receipts and links
 * in custom tabs, or show PaymentWebFragment dialogs whose request key decides who gets the
 * result. It also keeps an offline label in step with ConnectivityState, binds the custom tabs
 * helper from onStart to onStop, and can log out to onboarding.
 */
package no.talrebex.bysykkel.ui.profile

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import io.intercom.android.sdk.Intercom
import javax.inject.Inject
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.databinding.ActivityProfileBinding
import no.talrebex.bysykkel.event.ActivityStarter
import no.talrebex.bysykkel.messages.about.AboutFragment
import no.talrebex.bysykkel.messages.customtabs.CustomTabsClientProvider
import no.talrebex.bysykkel.messages.customtabs.CustomTabsManager
import no.talrebex.bysykkel.messages.customtabs.CustomTabsTitle
import no.talrebex.bysykkel.messages.customtabs.TermsUrls
import no.talrebex.bysykkel.messages.triphistory.TripHistoryFragment
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.payment.PaymentWebFragment
import no.talrebex.bysykkel.ui.profile.base.AtmCardFragment
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditFragment
import no.talrebex.bysykkel.ui.profile.y0.NotificationConsentsFragment
import no.talrebex.bysykkel.ui.profile.payments.PaymentsFragment

class ProfileActivity : BaseProfileActivity() {
    /**
     * Inflated in onCreate; rootView reads it.
     */
    private lateinit var binding: ActivityProfileBinding
    private lateinit var customTabActivityHelper: CustomTabsManager
    private lateinit var customTabsIntent: CustomTabsIntent

    @Inject
    lateinit var analytics: Analytics

    /**
     * The view comes from ActivityProfileBinding through rootView, not from a layout id.
     */
    override val layoutId = 0

    override val rootView: View
        get() = binding.root

    override fun onCreate(savedInstanceState: Bundle?) {
        // The binding is created before super.onCreate, so rootView already works while the base
        // class sets up.
        binding = ActivityProfileBinding.inflate(LayoutInflater.from(this))
        super.onCreate(savedInstanceState)
        window.statusBarColor = ContextCompat.getColor(this, R.color.darkprimary)
        customTabActivityHelper = CustomTabsManager()
        customTabsIntent = CustomTabsClientProvider.provide(this)
        // Tied to this activity's lifecycle. The label follows every value connectedLiveData
        // emits.
        ConnectivityState.connectedLiveData.observe(this, { updateOfflineBanner(it) })
        // Runs last, after analytics, the custom tabs objects and the observer are in place.
        openInitialSubscreen()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unbind in onStop, so the helper is bound only while the activity is visible.
        customTabActivityHelper.bind(this)
        // Reads the current state directly, so the label is right as soon as the activity starts.
        updateOfflineBanner(ConnectivityState.isConnected)
    }

    override fun onStop() {
        super.onStop()
        customTabActivityHelper.unbind(this)
    }

    private fun openInitialSubscreen() {
        // The account sheet goes in without a back stack entry. Any subscreen opened next sits
        // above it, and Back returns to it.
        openAccountTab()
        val subscreen = intent.getStringExtra(EXTRA_PROFILE_SUBSCREEN)
        // A missing or blank extra leaves only the account sheet. An unknown value matches no
        // branch, with the same result.
        if (!subscreen.isNullOrBlank()) {
            when (subscreen) {
                SUBSCREEN_TRIP_HISTORY -> openTripHistory()
                SUBSCREEN_INVOICES -> openPayments(SUBSCREEN_INVOICES)
                SUBSCREEN_MILANATM -> openMilanAtmScreen()
                // Opens the messenger over the account sheet without changing fragments.
                SUBSCREEN_INTERCOM -> startIntercomConversation()
                // Orders and Payments both open PaymentsFragment with SUBSCREEN_ORDERS. For
                // example, extra "Payments" calls openPayments("Orders"), while Invoices passes
                // SUBSCREEN_INVOICES.
                SUBSCREEN_ORDERS, SUBSCREEN_PAYMENTS -> openPayments(SUBSCREEN_ORDERS)
                SUBSCREEN_NOTIFICATION_OPTIONS -> openNotificationOptions()
                SUBSCREEN_PROFILE_EDIT -> openProfileEdit()
                SUBSCREEN_PAYMENT_METHOD -> openPaymentMethodDetails()
            }
        }
    }

    /**
     * Every pushed screen follows this pattern. It replaces the container content, uses the same
     * string as tag and back stack name, and gives animations in enter, exit, pop-enter, pop-exit
     * order, so Back slides the other way.
     */
    fun openProfileEdit() {
        val screen = ProfileEditFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right2,
                R.anim.slide_out_left2,
                R.anim.slide_in_left2,
                R.anim.slide_out_right2
            )
            .replace(R.id.fragment_container, screen, PROFILE_EDIT_FRAGMENT_TAG)
            .addToBackStack(PROFILE_EDIT_FRAGMENT_TAG)
            .commit()
    }

    fun openPaymentMethodDetails() {
        // The payment method details screen is ProfileFragment, stored under
        // PAYMENT_METHOD_DETAILS_FRAGMENT_TAG.
        val screen = ProfileFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right2,
                R.anim.slide_out_left2,
                R.anim.slide_in_left2,
                R.anim.slide_out_right2
            )
            .replace(R.id.fragment_container, screen, PAYMENT_METHOD_DETAILS_FRAGMENT_TAG)
            .addToBackStack(PAYMENT_METHOD_DETAILS_FRAGMENT_TAG)
            .commit()
    }

    private fun startIntercomConversation() {
        // The event is tracked before the messenger is shown.
        analytics.trackEvent("Profile", "Start Intercom conversation")
        Intercom.client().displayMessenger()
    }

    private fun updateOfflineBanner(isConnected: Boolean) {
        if (isConnected) {
            // GONE lets the label take no layout space while online.
            binding.offlineLabel.visibility = View.GONE
        } else {
            binding.offlineLabel.visibility = View.VISIBLE
        }
    }

    private fun openAccountTab() {
        // Replacing swaps out whatever the container holds, under the fixed tag "Account".
        val screen = ProfileSheetFragment.create()
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container,
                screen,
                "Account"
            )
            .commit()
        analytics.logEvent("Open tab - Profile")
    }

    fun openProductPurchaseOnboarding() {
        // Opens onboarding with key_is_new_user false and key_is_product_purchase true. This
        // activity is not finished, so it stays below.
        val intent = Intent(this, OnboardingActivity::class.java).apply {
            putExtra("key_is_new_user", false)
            putExtra("key_is_product_purchase", true)
        }

        startActivity(intent)
    }

    /**
     * Uses the customTabsIntent built in onCreate, and fallbackTitle is wrapped as a
     * CustomTabsTitle.
     */
    fun openCustomTab(uri: Uri, fallbackTitle: String) {
        CustomTabsManager.open(this, customTabsIntent, uri, CustomTabsTitle(fallbackTitle))
    }

    /**
     * TermsUrls builds the invoice URL from the token, and the title comes from a string resource.
     */
    fun openInvoiceInCustomTab(invoiceToken: String) {
        CustomTabsManager.open(this,
            customTabsIntent,
            TermsUrls.invoice(invoiceToken),
            CustomTabsTitle(getString(R.string.profile_payments_invoices)))
    }

    /**
     * "InvoicePaymentWebRequest" is one of the three keys PaymentWebFragment answers on dismiss,
     * so a listener for it receives the payment status. The dialog is shown by tag, not placed in
     * fragment_container.
     */
    fun openInvoicePaymentWeb(webUrl: String) {
        PaymentWebFragment.newInstance("InvoicePaymentWebRequest", webUrl).show(supportFragmentManager, PROFILE_WEB_PAYMENT_FRAGMENT_TAG)
    }

    /**
     * Same as the invoice case, but TermsUrls builds a receipt URL from the order token.
     */
    fun openReceiptInCustomTab(orderToken: String) {
        CustomTabsManager.open(this,
            customTabsIntent,
            TermsUrls.receipt(orderToken),
            CustomTabsTitle(getString(R.string.receipts)))
    }

    /**
     * "PaymentMethodWebUpdateRequest" is another key PaymentWebFragment answers, and it uses its
     * own dialog tag.
     */
    fun openPaymentCardUpdateWeb(webUrl: String) {
        PaymentWebFragment.newInstance("PaymentMethodWebUpdateRequest", webUrl).show(supportFragmentManager, PROFILE_WEB_PAYMENT_CARD_UPDATE_FRAGMENT_TAG)
    }

    fun openAboutScreen() {
        val aboutScreen = AboutFragment()
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right2,
                R.anim.slide_out_left2,
                R.anim.slide_in_left2,
                R.anim.slide_out_right2
            )
            .replace(
                R.id.fragment_container,
                aboutScreen,
                ABOUT_FRAGMENT_TAG
            )
            .addToBackStack(ABOUT_FRAGMENT_TAG)
            .commit()
    }

    fun openMilanAtmScreen() {
        val milanAtmScreen = AtmCardFragment.newInstance()
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right2,
                R.anim.slide_out_left2,
                R.anim.slide_in_left2,
                R.anim.slide_out_right2
            )
            .replace(
                R.id.fragment_container,
                milanAtmScreen,
                MILANATM_FRAGMENT_TAG
            )
            .addToBackStack(MILANATM_FRAGMENT_TAG)
            .commit()
    }

    fun openNotificationOptions() {
        val notificationOptionScreen = NotificationConsentsFragment.newInstance()
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.slide_in_right2,
                        R.anim.slide_out_left2,
                        R.anim.slide_in_left2,
                        R.anim.slide_out_right2
                )
                .replace(
                        R.id.fragment_container,
                        notificationOptionScreen,
                        NOTIFICATION_FRAGMENT_TAG
                )
                .addToBackStack(NOTIFICATION_FRAGMENT_TAG)
                .commit()
    }

    fun openPayments(subScreen: String) {
        // subScreen is passed through unchanged, for example SUBSCREEN_INVOICES or
        // SUBSCREEN_ORDERS from openInitialSubscreen.
        val paymentsScreen = PaymentsFragment.newInstance(subScreen)
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right2,
                R.anim.slide_out_left2,
                R.anim.slide_in_left2,
                R.anim.slide_out_right2
            )
            .replace(
                R.id.fragment_container,
                paymentsScreen,
                PAYMENTS_FRAGMENT_TAG
            )
            .addToBackStack(PAYMENTS_FRAGMENT_TAG)
            .commit()
    }

    fun openTripHistory() {
        val screen = TripHistoryFragment()
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.slide_in_right2,
                R.anim.slide_out_left2,
                R.anim.slide_in_left2,
                R.anim.slide_out_right2
            )
            .replace(R.id.fragment_container, screen, TRIP_HISTORY_FRAGMENT_TAG)
            .addToBackStack(TRIP_HISTORY_FRAGMENT_TAG)
            .commit()
        // commit only schedules the transaction, so this event is logged before the screen
        // appears.
        analytics.logEvent("Open tab - Trip History")
    }

    fun logOutToOnboarding() {
        (application as App).logout()
        ActivityStarter.start(this, OnboardingActivity.createAuthRequiredIntent(this))
    }

    companion object {
        /**
         * Fragment tags and subscreen values share some strings ("ProfileEdit", "Payments",
         * "TripHistory"). They are used in different places, intent extras against fragment tags,
         * so the match does not link them.
         */
        const val PROFILE_EDIT_FRAGMENT_TAG = "ProfileEdit"
        const val PAYMENT_METHOD_DETAILS_FRAGMENT_TAG = "PaymentMethodDetails"
        /**
         * Intent extra whose value must be one of the SUBSCREEN constants below for
         * openInitialSubscreen to react.
         */
        const val EXTRA_PROFILE_SUBSCREEN = "EXTRA_PROFILE_SUBSCREEN"
        const val SUBSCREEN_TRIP_HISTORY = "TripHistory"
        const val SUBSCREEN_INTERCOM = "Intercom"
        const val SUBSCREEN_INVOICES = "Invoices"
        const val SUBSCREEN_PAYMENTS = "Payments"
        const val SUBSCREEN_ORDERS = "Orders"
        const val SUBSCREEN_MILANATM = "MilanAtm"
        const val SUBSCREEN_NOTIFICATION_OPTIONS = "NotificationOptions"
        const val SUBSCREEN_PROFILE_EDIT = "ProfileEdit"
        const val SUBSCREEN_PAYMENT_METHOD = "PaymentMethod"
        const val ABOUT_FRAGMENT_TAG = "About"
        const val MILANATM_FRAGMENT_TAG = "MilanATMCard"
        const val PAYMENTS_FRAGMENT_TAG = "Payments"
        const val TRIP_HISTORY_FRAGMENT_TAG = "TripHistory"
        /**
         * Tags for the PaymentWebFragment dialogs, not back stack names.
         */
        const val PROFILE_WEB_PAYMENT_FRAGMENT_TAG = "InvoicePaymentWeb"
        const val PROFILE_WEB_PAYMENT_CARD_UPDATE_FRAGMENT_TAG = "PaymentCardUpdateWeb"
        const val NOTIFICATION_FRAGMENT_TAG = "ProfileNotifications"
    }
}
