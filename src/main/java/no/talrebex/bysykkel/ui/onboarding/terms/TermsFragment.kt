package no.talrebex.bysykkel.ui.onboarding.terms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import no.talrebex.bysykkel.messages.base.BaseFragment
import no.talrebex.bysykkel.messages.customtabs.CustomTabsClientProvider
import no.talrebex.bysykkel.messages.customtabs.CustomTabsManager
import no.talrebex.bysykkel.messages.customtabs.CustomTabsTitle
import no.talrebex.bysykkel.messages.customtabs.TermsUrls
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel

/**
 * Onboarding step TERMS: the terms of use can be read in a Custom Tab, and accepting hands over to
 * OnboardingViewModel.continueAfterTerms, which goes on to the purchase or to the profile check.
 * Nothing is sent: the API has no operation for it (an account records the acceptance when it
 * signs up), so TripRepository.acceptTerms is not used.
 */
class TermsFragment : BaseFragment() {

    private val viewModel: OnboardingViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_terms, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.terms_read_button).setOnClickListener { openTerms() }
        view.findViewById<View>(R.id.terms_accept_button).setOnClickListener { viewModel.continueAfterTerms() }
    }

    private fun openTerms() {
        CustomTabsManager.open(
            requireActivity(),
            CustomTabsClientProvider.provide(requireContext()),
            TermsUrls.termsOfUseUrl(),
            CustomTabsTitle(getString(R.string.terms_of_use))
        )
    }

    companion object {
        fun newInstance() = TermsFragment()
    }
}
