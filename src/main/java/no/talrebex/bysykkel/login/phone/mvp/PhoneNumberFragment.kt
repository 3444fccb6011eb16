/*
 * Collects a phone number and country code on a login screen and hands them to an injected
 * presenter, which reports back through the PhoneVerificationView methods overridden here. The
 * presenter is attached in onViewCreated and stopped, then destroyed, in onDestroyView. The
 * country code lives on the presenter: it starts from the saved bundle or the presenter's default,
 * is replaced by the country picker's result and is saved again when state is saved. A request
 * that succeeds is handed to the activity-scoped OnboardingViewModel, which this fragment also
 * reads for the new-user flag and product details.
 */
package no.talrebex.bysykkel.login.phone.mvp

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.activityViewModels
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.databinding.FragmentPhoneNumberBinding
import no.talrebex.bysykkel.event.getErrorMessage
import no.talrebex.bysykkel.event.startNewActivity
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.messages.SnackbarHelper
import no.talrebex.bysykkel.messages.TextWatcherAdapter
import no.talrebex.bysykkel.ui.authentication.selectcountry.AuthenticationSelectCountryActivity
import no.talrebex.bysykkel.ui.customtabs.CustomTabsManager
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel

/**
 * Bundle key under which the presenter's country code survives recreation.
 */
private const val KEY_COUNTRY_CODE = "KEY_COUNTRY_CODE"

class PhoneNumberFragment : BaseFragment(), PhoneVerificationView {
    @Inject lateinit var presenter: PhoneNumberPresenter
    @Inject lateinit var analytics: Analytics
    /**
     * Scoped to the host activity, so fragments of the same activity share this instance and its
     * isNewUser, product and redeemCode values.
     */
    private val viewModel: OnboardingViewModel by activityViewModels()

    /**
     * Created per view in onCreateView and bound to the activity only between onStart and onStop.
     */
    private var customTabsManager: CustomTabsManager? = null
    /**
     * Last snackbar shown; null when none was shown or when SnackbarHelper found no container.
     */
    private var snackbar: Snackbar? = null
    private lateinit var binding: FragmentPhoneNumberBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        customTabsManager = CustomTabsManager()
        binding = FragmentPhoneNumberBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Pairs with attachView in onViewCreated; stop is called before destroy, both ahead of
        // super.
        presenter.onStop()
        presenter.onDestroy()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        snackbar?.dismiss()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // presenter is lateinit, so reading it before injection would throw
        // UninitializedPropertyAccessException; the check skips saving in that case.
        if (::presenter.isInitialized) {
            outState.putString(KEY_COUNTRY_CODE, presenter.countryCode)
        }
    }

    override fun onStart() {
        super.onStart()

        customTabsManager?.bind(requireActivity())
        analytics.trackScreen("Open enter phone number screen")
    }

    override fun onStop() {
        super.onStop()
        customTabsManager?.unbind(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.attachView(this)

        // Product info is shown only for new users; otherwise the view keeps the layout's
        // visibility.
        if (viewModel.isNewUser) {
            showProductInfo()
        }

        // Restore selected country code from saved state
        if (savedInstanceState != null) {
            // getString returns null when the key was never saved, so the presenter can receive a
            // null country code here.
            presenter.countryCode = savedInstanceState.getString(KEY_COUNTRY_CODE)
        } else {
            presenter.countryCode = presenter.defaultCountryCode
        }

        // Submit starts disabled; the text watcher in setupListeners enables it once the number
        // field has text.
        disableSubmit()

        // With the button hidden, showSwitchCityDialog can only be reached if something makes
        // btnSwitchCity visible again.
        binding.btnSwitchCity.visibility = View.GONE
        binding.tvHint.visibility = View.GONE
        binding.privacyBlurb.show(R.string.privacy_notice_we_use_your_number_because, requireActivity())
        setupListeners()
    }

    /**
     * Dismisses only a snackbar still on screen; the reference itself is kept.
     */
    private fun dismissSnackbar() {
        snackbar?.let {
            if (it.isShown()) {
                it.dismiss()
            }
        }
    }

    private fun isNotEmpty(s: String): Boolean = s.isNotEmpty()

    /**
     * Free-text dialog for a system id; on OK the typed value is stored in SessionState as it
     * stands and the app restarts.
     */
    private fun showSwitchCityDialog() {
        val input = EditText(context)
        input.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, // width
                LinearLayout.LayoutParams.MATCH_PARENT  // height
        )
        input.hint = "city (system id)"
        input.setText(SessionState.getInstance().systemId)
        AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert)
                .setTitle("Switch city. Currently set to: ${SessionState.getInstance().systemId}")
                .setView(input)
                .setPositiveButton("OK") { _, _ ->
                    val systemId = input.text.toString()
                    Toast.makeText(context, "Switching to city with systemid '${systemId}'", Toast.LENGTH_SHORT).show()
                    SessionState.getInstance().setSystemId(systemId)
                    restartApp()
                }
                .setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
    }

    /**
     * Logs out, opens onboarding with its auth-required intent, then stops sync; the activity is
     * captured first because requireActivity throws once the fragment is detached.
     */
    private fun restartApp() {
        val activityContext = requireActivity()
        val app = activityContext.application as App
        app.logout()
        activityContext.startNewActivity(OnboardingActivity.createAuthRequiredIntent(activityContext))
        app.stopSync()
    }

    /**
     * The country code sent is the text shown in etCountryCode, not presenter.countryCode; the two
     * match only as far as showPrefix keeps the field updated.
     */
    private fun submitPhoneNumber() {
        dismissSnackbar()

        // Send the phone number prefix and number to the presenter for submission.
        presenter.requestCode(
            countryCode = binding.etCountryCode.text.toString(),
            phoneNumber = binding.etPhoneNumber.text.toString(),
            isNewUser = viewModel.isNewUser
        )
    }

    private fun selectCountry() {
        // Request code 1 is matched in onActivityResult, so the two must change together.
        startActivityForResult(
            Intent(activity, AuthenticationSelectCountryActivity::class.java),
            1,
            ActivityOptionsCompat.makeCustomAnimation(
                requireContext(),
                R.anim.slide_in_right,
                R.anim.slide_out_left
            ).toBundle()
        )
    }

    /**
     * Example: product "Day pass" with no redeem code gives buy_product_name formatted with that
     * name; with a code set it gives the redeem label, a colon, a line break and the name. A null
     * product gives an empty name.
     */
    private fun showProductInfo() {
        val productName = viewModel.product?.name ?: ""
        val redeemCode = viewModel.redeemCode

        if (redeemCode.isNullOrEmpty()) {
            binding.tvProductInfo.text = getString(R.string.buy_product_name, productName)
        } else {
            binding.tvProductInfo.text = "${getString(R.string.redeem_a_voucher_code)}:\n$productName"
        }
        binding.tvProductInfo.visibility = View.VISIBLE
    }

    private fun setupListeners() {
        // GO is reported handled even when the field is empty; in that case nothing is submitted.
        binding.etPhoneNumber.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                if (binding.etPhoneNumber.text.isNotEmpty()) {
                    submitPhoneNumber()
                }
                true
            } else {
                false
            }
        }
        binding.btnSubmit.setOnClickListener {
            if (binding.etPhoneNumber.text.isNotEmpty()) {
                submitPhoneNumber()
            }
        }
        // After every edit any snackbar is dismissed and submit follows the field: enabled through
        // hideProgress when it has text, disabled when empty.
        binding.etPhoneNumber.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable) {
                dismissSnackbar()
                if (isNotEmpty(binding.etPhoneNumber.text.toString())) {
                    hideProgress()
                } else {
                    disableSubmit()
                }
            }
        })
        binding.btnDismiss.setOnClickListener { dismissSnackbar() }
        binding.btnSwitchCity.setOnClickListener { showSwitchCityDialog() }
        binding.etCountryCode.setOnClickListener { selectCountry() }
    }

    private fun showSnackbar(text: String) {
        activity?.let {
            snackbar = SnackbarHelper.showSnackbar(it, text, R.drawable.error_icon, Snackbar.LENGTH_LONG)
        }
    }

    override fun showErrorResource(errorMsgResId: Int) {
        val errorMsg = getString(errorMsgResId)
        showSnackbar(errorMsg)
    }

    /**
     * minutes both picks the plural form and is inserted as text; for 5, the x_minutes form for 5
     * with "5" goes into retry_again_in_duration, appended after the title with a closing period.
     */
    override fun showRateLimited(minutes: Int) {
        val title = getString(R.string.error_phone_verification_limit_reached)
        val quantString = resources.getQuantityString(R.plurals.x_minutes, minutes, minutes.toString())
        val retry = getString(R.string.retry_again_in_duration, quantString)
        val msg = "$title $retry."
        showSnackbar(msg)
    }

    override fun proceedToSmsCodeVerification(sentToPhoneNumber: String, smsCode: String?) {
        // The next step is left to the shared view model; with mock users the code to prefill
        // comes along.
        viewModel.onSmsCodeSent(phoneNumber = sentToPhoneNumber, code = smsCode)
    }

    /**
     * Only re-enables the submit button; the text watcher relies on that to enable submit for a
     * non-empty number.
     */
    override fun hideProgress() {
        binding.btnSubmit.isEnabled = true
    }

    /**
     * Delegates to the button's startLoading; the enabled flag is not touched here.
     */
    override fun showProgress() {
        binding.btnSubmit.startLoading()
    }

    fun disableSubmit() {
        binding.btnSubmit.isEnabled = false
    }

    /**
     * Shows nothing when detached from a context; otherwise getErrorMessage turns the throwable
     * into text, given error_generic as well.
     */
    override fun showError(e: Throwable) {
        context?.let {
            showSnackbar(getErrorMessage(e, it, R.string.error_generic))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful pick from selectCountry updates the code; a cancel keeps the current
        // one, while an OK without the extra sets it to null.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            presenter.countryCode = data?.getStringExtra("countryCode")
        }
    }

    companion object {
        /**
         * No arguments bundle is set, so starting state comes from injection, the view model and
         * saved state.
         */
        fun getInstance() = PhoneNumberFragment()
    }

    override fun showUnknownNumber() {
        showSnackbar(getString(R.string.error_user_not_found))
    }

    override fun showPrefix(countryCode: String) {
        binding.etCountryCode.setText(countryCode)
    }

    override fun showInvalidNumber() {
        showSnackbar(getString(R.string.platform_error_invalid_phone_number))
    }

    override fun showNumberInUse() {
        showSnackbar(getString(R.string.error_number_in_use))
    }
}
