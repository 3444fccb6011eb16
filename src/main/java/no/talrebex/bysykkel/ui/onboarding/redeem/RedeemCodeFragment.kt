/*
 * Shows the redeem-code input screen and forwards user input to the injected
 * RedeemCodePresenterContract. The presenter calls back through the RedeemCodeView methods to
 * toggle the submit button, show errors and report a validated code. Each text change sends the
 * full text to the presenter, gaining focus lets it clear the error, and the submit button starts
 * validation. A validated code and its product go to the activity-scoped OnboardingViewModel. The
 * presenter is attached in onViewCreated and detached in onDestroyView, but its pending work is
 * disposed only in onDestroy.
 */
package no.talrebex.bysykkel.ui.onboarding.redeem

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import no.talrebex.bysykkel.databinding.RedeemCodeBinding
import no.talrebex.bysykkel.event.KeyboardUtils
import no.talrebex.bysykkel.event.SoftInputHelper
import no.talrebex.bysykkel.messages.TextWatcherAdapter
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import javax.inject.Inject

class RedeemCodeFragment : BaseRedeemFragment(), RedeemCodeView {
    @Inject
    lateinit var presenter: RedeemCodePresenterContract

    /**
     * Scoped to the host activity, so the other onboarding fragments read the same instance.
     */
    private val viewModel: OnboardingViewModel by activityViewModels()
    private lateinit var binding: RedeemCodeBinding
    private var textWatcher: TextWatcher? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.darkprimary)

        // Created before the binding exists and attached in onViewCreated. A null Editable is sent
        // as an empty string, which the presenter treats as blank.
        textWatcher = object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable?) {
                presenter.setRedeemCode(s?.toString() ?: "")
            }
        }

        binding = RedeemCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.attachView(this)
        // Sets the button state before any text is typed. With an empty field, the presenter
        // disables the button.
        presenter.refreshButtonState() // do initial button state change

        binding.redeemCodeInput.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            presenter.onFocusChanged(hasFocus)
        }
        binding.redeemCodeInput.addTextChangedListener(textWatcher)
        binding.submitButton.setOnClickListener { presenter.validateRedeemCode() }
    }

    override fun onDestroyView() {
        // Detaching before the view is torn down turns late presenter callbacks into no-ops
        // instead of touches on a destroyed binding.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Destroying the fragment disposes the presenter's pending validation work.
        presenter.dispose()
    }

    override fun onDetach() {
        super.onDetach()

        binding.redeemCodeInput.removeTextChangedListener(textWatcher)
        textWatcher = null
    }

    /** region View Update */
    override fun showLoading() {
        binding.submitButton.startLoading()
    }

    override fun showError(errMsg: String) {
        binding.errorContainer.visibility = View.VISIBLE
        binding.errorMessage.text = errMsg

        // Clearing the input's focus here means the next tap on the input regains focus, which
        // hides this error through onFocusChanged.
        hideKeyboard()
    }

    override fun onCodeValidated(redeemCode: String, product: Product) {
        viewModel.onRedeemCodeValid(redeemCode, product)
    }

    override fun hideError() {
        binding.errorContainer.visibility = View.GONE
    }

    override fun enableSubmit() {
        binding.submitButton.setEnabled(true)
    }

    override fun disableSubmit() {
        binding.submitButton.setEnabled(false)
    }
    //endregion

    fun hideKeyboard() {
        activity?.let {
            // The keyboard is hidden only while some view holds focus, because that view's window
            // token is needed. The input's focus is cleared below either way.
            if(it.currentFocus != null) {
                val inputMethodManager: InputMethodManager = KeyboardUtils.getInputMethodManager(it)
                SoftInputHelper.hideSoftInput(
                    inputMethodManager,
                    it.getCurrentFocus()!!.getWindowToken()
                )
            }
        }

        binding.redeemCodeInput.clearFocus()
    }

    companion object {
        fun newInstance() = RedeemCodeFragment()
    }
}
