/*
 * The screen where the user types the one-time SMS code. The submit button is enabled only once
 * the input holds at least four characters, and submitting hands the text to OneTimeCodePresenter.
 * The presenter calls back through OneTimeCodeView to show errors, toggle the button or close the
 * screen. The fragment attaches itself to the presenter in onViewCreated, detaches in
 * onDestroyView and disposes it in onDestroy, so callbacks only reach a live view. Phone number,
 * prefilled code and new-user flag come from the activity-scoped OnboardingViewModel, shared with
 * the rest of onboarding.
 */
package no.talrebex.bysykkel.login.onetime.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.activityViewModels
import com.google.android.material.snackbar.Snackbar
import javax.inject.Inject
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.databinding.FragmentOneTimeCodeBinding
import no.talrebex.bysykkel.event.getDisplayName
import no.talrebex.bysykkel.messages.SnackbarHelper
import no.talrebex.bysykkel.messages.TextWatcherAdapter
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.KeyboardHider
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel

class OneTimeCodeFragment : BaseOneTimeCodeFragment(), OneTimeCodeView {
    @Inject
    lateinit var presenter: OneTimeCodePresenter

    @Inject
    lateinit var analytics: Analytics
    /**
     * Set only when the host activity implements KeyboardHider, and cleared in onDetach;
     * closeScreen does nothing while it is null.
     */
    private var listener: KeyboardHider? = null
    /**
     * Holds the last shown snackbar so that typing, a focus change or onStop can dismiss it.
     */
    private var snackbar: Snackbar? = null
    private lateinit var binding: FragmentOneTimeCodeBinding
    private val viewModel: OnboardingViewModel by activityViewModels()

    /**
     * Every edit clears any visible error and re-checks the length rule for the submit button.
     */
    private val codeTextWatcher: TextWatcher = object : TextWatcherAdapter() {
        override fun afterTextChanged(editable: Editable?) {
            dismissSnackbar()
            val code = editable.toString()
            updateSubmitState(code)
        }
    }

    /**
     * navigateToMain and hideProgress act here only as disable and enable of the submit button:
     * "123" disables it, "1234" enables it.
     */
    private fun updateSubmitState(code: String) {
        // Submitting is only possible once at least four characters are entered
        if (code.length < 4) {
            navigateToMain()
        } else {
            hideProgress()
        }
    }

    private fun dismissSnackbar() {
        if (snackbar != null && snackbar!!.isShown()) {
            snackbar!!.dismiss()
        }
    }

    /**
     * Tags the analytics event by whether onboarding marked the user as new, then sends the
     * current input text as the code.
     */
    private fun submitCode() {
        if (viewModel.isNewUser) {
            analytics.trackEvent("Login", "New user")
        } else {
            analytics.trackEvent("Login", "Existing user")
        }
        presenter.requestCode(binding.codeInput.text.toString())
    }

    /**
     * Skipped when the fragment has no activity, because the snackbar needs one to attach to.
     */
    private fun showSnackbar(message: String) {
        if (activity != null) {
            snackbar = SnackbarHelper.showSnackbar(
                requireActivity(),
                message,
                R.drawable.error_icon,
                0
            )
        }
    }

    override fun showVerificationError() {
        val message = getString(R.string.error_phone_verification_error)
        showSnackbar(message)
    }

    override fun showCodeExpiredError() {
        val message = getString(R.string.platform_error_value_code_expired)
        showSnackbar(message)
    }

    /**
     * Hides the keyboard and records terms acceptance in the shared view model; both steps are
     * skipped if no KeyboardHider host is attached.
     */
    override fun closeScreen() {
        if (listener != null) {
            listener!!.hideKeyboard()
            viewModel.onTermsAccepted()
        }
    }

    override fun triggerSync() {
        // The safe cast makes this a no-op when detached or when the application is not App.
        val app = (activity?.application as? App)
        app?.triggerSync()
    }

    override fun showNoNetworkError() {
        val message = getString(R.string.reachability_no_connection)
        showSnackbar(message)
    }

    override fun hideProgress() {
        binding.submitButton.isEnabled = true
    }

    override fun showProgress() {
        binding.submitButton.startLoading()
    }

    override fun navigateToMain() {
        binding.submitButton.isEnabled = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? KeyboardHider
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentOneTimeCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Detaches before the view is torn down, so presenter callbacks stop touching the binding.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onStart() {
        super.onStart()
        analytics.trackScreen("Open one-time code screen")
    }

    override fun onStop() {
        super.onStop()
        dismissSnackbar()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the fragment disposes the presenter's pending verification work.
        presenter.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached first, so the view can receive callbacks caused by the setup below.
        presenter.attachView(this)
        val phone = viewModel.phoneNumber ?: ""
        val formattedPhone = getDisplayName(view.context, phone)
        binding.smsSentText.text = getString(R.string.sms_sent_to, formattedPhone)
        // A code stored in the view model, such as one passed on from the phone step, is
        // prefilled.
        if (viewModel.smsVerificationCode != null) {
            binding.codeInput.setText(viewModel.smsVerificationCode)
        }
        binding.codeInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                if (binding.submitButton.isEnabled) {
                    submitCode()
                }
                true
            } else {
                false
            }
        }
        binding.codeInput.requestFocus()
        binding.codeInput.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
            dismissSnackbar()
        }
        // Added after the prefill, so that setText does not fire the watcher. The next line
        // therefore applies the length rule to the prefilled text by hand; a prefilled "1234"
        // starts with the button enabled.
        binding.codeInput.addTextChangedListener(codeTextWatcher)
        updateSubmitState(binding.codeInput.text.toString())
        binding.submitButton.setOnClickListener { submitCode() }
    }

    override fun showGenericError() {
        val message = getString(R.string.something_went_wrong_try_later)
        showSnackbar(message)
    }

    override fun showInvalidCodeError() {
        val message = getString(R.string.error_login_wrong_sms_code)
        showSnackbar(message)
    }

    companion object {
        fun newInstance(): OneTimeCodeFragment {
            return OneTimeCodeFragment()
        }
    }
}
