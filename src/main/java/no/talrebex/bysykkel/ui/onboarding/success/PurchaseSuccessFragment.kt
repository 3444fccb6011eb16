/*
 * Shows the final success screen, choosing its text from the shared OnboardingViewModel and
 * passing the continue tap back to it through onProductObtained. It sets the status bar to the
 * primary colour, while the redeem screens use darkprimary.
 */
package no.talrebex.bysykkel.ui.onboarding.success

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import no.talrebex.bysykkel.databinding.PurchaseSuccessBinding
import no.talrebex.bysykkel.messages.base.BaseFragment
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel

class PurchaseSuccessFragment : BaseFragment() {
    private val viewModel: OnboardingViewModel by activityViewModels()

    private lateinit var binding: PurchaseSuccessBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.window?.statusBarColor = ContextCompat.getColor(requireContext(), R.color.primary)

        binding = PurchaseSuccessBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A null or empty redeemCode selects purchase_successful. Any stored code selects the
        // redeem success text instead.
        binding.successMessage.setText(if (viewModel.redeemCode.isNullOrEmpty()) R.string.purchase_successful else R.string.onboarding_redeem_success_text)
        binding.continueButton.setOnClickListener { viewModel.onProductObtained() }
    }

    companion object {
        fun newInstance() = PurchaseSuccessFragment()
    }
}
