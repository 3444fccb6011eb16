/*
 * Shows the terms step. The read button opens the terms-of-use URL in a Custom Tab. The accept
 * button calls acceptTerms on the app's bysykkelService and, on success, calls continueAfterTerms
 * on the activity-scoped OnboardingViewModel. The request in flight is held and disposed together
 * with the view.
 */
package no.talrebex.bysykkel.ui.onboarding.terms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import io.reactivex.disposables.Disposable
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.messages.base.BaseFragment
import no.talrebex.bysykkel.messages.customtabs.CustomTabsClientProvider
import no.talrebex.bysykkel.messages.customtabs.CustomTabsManager
import no.talrebex.bysykkel.messages.customtabs.CustomTabsTitle
import no.talrebex.bysykkel.messages.customtabs.TermsUrls
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel
import timber.log.Timber

/**
 * Onboarding step TERMS: the terms of use can be read in a Custom Tab. Accepting records the
 * acceptance (TripRepository.acceptTerms), then hands over to OnboardingViewModel.continueAfterTerms,
 * which goes on to the purchase or to the profile check; a failure shows the error message.
 */
class TermsFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so the fragment shares the activity's view model instance.
     */
    private val viewModel: OnboardingViewModel by activityViewModels()

    /**
     * Holds the latest accept request; the disabled button stops a second one from starting.
     */
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_terms, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.terms_read_button).setOnClickListener { openTerms() }
        view.findViewById<View>(R.id.terms_accept_button).setOnClickListener { accept(it) }
    }

    override fun onDestroyView() {
        // Disposing drops the callbacks, so they can no longer touch the old button or the view
        // model once the view is gone.
        request?.dispose()
        super.onDestroyView()
    }

    private fun accept(button: View) {
        // Disabled before subscribing to block duplicate taps. It is re-enabled only on failure
        // and stays disabled after success.
        button.isEnabled = false
        request = (requireActivity().application as App).bysykkelService.acceptTerms().subscribe({
            viewModel.continueAfterTerms()
        }, { error ->
            Timber.w(error, "Could not accept the terms")
            button.isEnabled = true
            // A string resource id is posted; the view model's observers decide how to show it.
            viewModel.errorMessage.value = R.string.error_generic
        })
    }

    private fun openTerms() {
        CustomTabsManager.open(
            requireActivity(),
            CustomTabsClientProvider.provide(requireContext()),
            TermsUrls.termsOfUseUrl(),
            CustomTabsTitle(getString(R.string.terms_of_use))
        )
    }
}
