package no.talrebex.bysykkel.ui.onboarding.terms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import io.reactivex.disposables.Disposable
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.messages.base.BaseFragment
import no.talrebex.bysykkel.messages.customtabs.CustomTabsClientProvider
import no.talrebex.bysykkel.messages.customtabs.CustomTabsManager
import no.talrebex.bysykkel.messages.customtabs.CustomTabsTitle
import no.talrebex.bysykkel.messages.customtabs.TermsUrls
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel
import timber.log.Timber

/**
 * Onboarding step TERMS. Accepting sends the acceptance to the server, stores the refreshed user
 * (now with agreedToTerms) in SessionState and hands over to OnboardingViewModel.continueAfterTerms,
 * which goes on to the purchase or to the profile check.
 */
class TermsFragment : BaseFragment() {

    private val viewModel: OnboardingViewModel by activityViewModels()
    private var acceptDisposable: Disposable? = null
    private lateinit var acceptButton: Button
    private lateinit var progress: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_terms, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        acceptButton = view.findViewById(R.id.terms_accept_button)
        progress = view.findViewById(R.id.terms_progress)
        view.findViewById<View>(R.id.terms_read_button).setOnClickListener { openTerms() }
        acceptButton.setOnClickListener { acceptTerms() }
    }

    override fun onDestroyView() {
        acceptDisposable?.dispose()
        super.onDestroyView()
    }

    private fun openTerms() {
        CustomTabsManager.open(
            requireActivity(),
            CustomTabsClientProvider.provide(requireContext()),
            TermsUrls.termsOfUseUrl(),
            CustomTabsTitle(getString(R.string.terms_of_use))
        )
    }

    private fun acceptTerms() {
        val service = (requireActivity().application as App).bysykkelService
        setInProgress(true)
        acceptDisposable = service.acceptTerms()
            .andThen(service.fetchUser().firstOrError())
            .subscribe(::onTermsAccepted, ::onAcceptFailed)
    }

    private fun onTermsAccepted(user: User) {
        SessionState.getInstance().setUser(user)
        viewModel.continueAfterTerms()
    }

    private fun onAcceptFailed(e: Throwable) {
        Timber.e(e, "Accepting the terms failed")
        setInProgress(false)
        Toast.makeText(requireContext(), R.string.error_generic, Toast.LENGTH_SHORT).show()
    }

    private fun setInProgress(inProgress: Boolean) {
        acceptButton.isEnabled = !inProgress
        progress.visibility = if (inProgress) View.VISIBLE else View.GONE
    }

    companion object {
        fun newInstance() = TermsFragment()
    }
}
