/*
 * Shows the account deactivation screen. It inflates the data-binding layout and hands it the
 * fragment-scoped AccountDeactivationViewModel. It then reacts to that view model's three outputs:
 * an updated user goes to the activity's OnboardingViewModel, an error text becomes a long toast,
 * and a true navigation flag logs the user out.
 */
package no.talrebex.bysykkel.ui.profile.deactivate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import no.talrebex.bysykkel.databinding.AccountDeactivationBinding
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel

class AccountDeactivationFragment : BaseAccountDeactivationFragment() {
    companion object {
        fun newInstance() = AccountDeactivationFragment()
    }

    private lateinit var binding: AccountDeactivationBinding
    /**
     * Scoped to the hosting activity, so this is the same instance the activity and its other
     * fragments use, and login state set here reaches them.
     */
    private val onboardingViewModel: OnboardingViewModel by activityViewModels()
    private val deactivationViewModel: AccountDeactivationViewModel by viewModels()

    private fun onUserUpdated(user: User) {
        onboardingViewModel.onUserLoaded(user)
    }

    private fun onErrorMessage(errorMessage: String) {
        showToast(errorMessage)
    }

    private fun onEventFlagChanged(eventFlag: Boolean) {
        // A false value is ignored; only true triggers logout.
        if (eventFlag) {
            onboardingViewModel.logout()
        }
    }

    private fun showToast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AccountDeactivationBinding.inflate(inflater, container, false)
        binding.viewModel = deactivationViewModel
        // Needed for the layout's LiveData expressions to refresh when the view model changes
        // them.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are tied to the view's lifecycle, so they are removed in onDestroyView and not
        // registered twice when the view is recreated.
        deactivationViewModel.user.observe(viewLifecycleOwner) { onUserUpdated(it) }
        deactivationViewModel.errorMessage.observe(viewLifecycleOwner) { onErrorMessage(it) }
        deactivationViewModel.navigationEvent.observe(viewLifecycleOwner) { onEventFlagChanged(it) }
    }
}
