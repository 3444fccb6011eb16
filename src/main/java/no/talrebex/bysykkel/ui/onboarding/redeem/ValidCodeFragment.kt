/*
 * Confirms a validated redeem code by reading the code and product from the activity-scoped
 * OnboardingViewModel and formatting them into one message. The continue button is its only
 * action. It calls onLoginRequested on that shared model, which decides what comes next.
 */
package no.talrebex.bysykkel.ui.onboarding.redeem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import no.talrebex.bysykkel.databinding.ValidCodeBinding
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel

class ValidCodeFragment : BaseValidCodeFragment() {
    private val viewModel: OnboardingViewModel by activityViewModels()

    private lateinit var binding: ValidCodeBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.darkprimary)
        binding = ValidCodeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val redeemCode = viewModel.redeemCode
        val product = viewModel.product

        // A null product puts an empty name into the message instead of the text null.
        binding.validCodeMessage.text = getString(R.string.onboarding_redeem_valid_code, redeemCode, product?.name ?: "")
        binding.continueButton.setOnClickListener { proceedToPurchase() }
    }

    private fun proceedToPurchase() {
        viewModel.onLoginRequested()
    }

    companion object {
        fun newInstance() = ValidCodeFragment()
    }
}
