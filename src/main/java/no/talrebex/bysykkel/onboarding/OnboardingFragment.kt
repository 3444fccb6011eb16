/*
 * Shows the first onboarding screen, with sign-up, login and map-preview buttons, an optional
 * sponsor logo, and a redirect when an app upgrade is required. Button taps go to the
 * activity-scoped view model. The presenter decides when to reveal the sign-up button and when to
 * open the upgrade screen. The presenter is attached in onViewCreated and detached in
 * onDestroyView, and the map preview helper stays bound only between onStart and onStop.
 */
package no.talrebex.bysykkel.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import kotlin.math.roundToInt
import no.talrebex.bysykkel.AppUpgradeSettings
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.databinding.FragmentOnboardingBinding
import no.talrebex.bysykkel.event.CompoundDrawableInput
import no.talrebex.bysykkel.event.DrawableAlignment
import no.talrebex.bysykkel.event.DrawableSize
import no.talrebex.bysykkel.event.applyCompoundDrawableColorStates
import no.talrebex.bysykkel.event.applyCompoundDrawableColors
import no.talrebex.bysykkel.event.applyCompoundDrawables
import no.talrebex.bysykkel.login.customtabs.CustomTabsManager
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.error.ErrorActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel

class OnboardingFragment : BaseOnboardingFragment(), OnboardingView {

    companion object {
        fun newInstance(): OnboardingFragment {
            return OnboardingFragment()
        }
    }

    /**
     * Must be assigned from outside before the view is created, because onViewCreated, onResume
     * and onDestroyView use it without a check.
     */
    lateinit var presenter: OnboardingPresenter
    private lateinit var binding: FragmentOnboardingBinding
    /**
     * Scoped to the host activity, so other fragments of that activity get the same instance.
     */
    private val viewModel: OnboardingViewModel by activityViewModels()
    private var mapPreview: CustomTabsManager? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Created again with each view and bound only while the fragment is started.
        mapPreview = CustomTabsManager()
        binding = FragmentOnboardingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Detaches first, so that presenter calls made later do not reach a view whose binding is
        // gone.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onStart() {
        super.onStart()
        mapPreview?.bind(requireActivity())
    }

    override fun onStop() {
        super.onStop()
        mapPreview?.unbind(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)

        updateSponsorLogo()
        applyVehicleIcon(view)

        binding.btnSignUp.setOnClickListener { startSignUp() }

        binding.btnLogin.applyCompoundDrawableColorStates(
            R.color.primary_btn_on_primary_icon_color_selector, null, null, null
        )
        binding.btnLogin.setOnClickListener { startLogin() }

        binding.btnShowMapPreview.applyCompoundDrawableColors(R.color.icon_on_primary, null, null, null)
        binding.btnShowMapPreview.setOnClickListener { showMapPreview() }

        // Observed with the view lifecycle, so observation stops when the view does; each value
        // goes to the presenter, which opens the upgrade screen only for true.
        AppUpgradeSettings.upgradeRequired()
            .observe(viewLifecycleOwner) { isUpgradeRequired: Boolean ->
                presenter.onUpgradeRequired(isUpgradeRequired)
            }
    }

    private fun updateSponsorLogo() {
        val sponsor = SessionState.instance.sponsor
        // Only the OBOS sponsor has a logo; any other sponsor, or none, hides the view with GONE
        // so that it takes no space.
        if (sponsor == SystemMetadata.Sponsor.OBOS) {
            binding.sponsorLogo.visibility = View.VISIBLE
            binding.sponsorLogo.setImageResource(R.drawable.obos_sponsorship_logo_for_dark_background)
        } else {
            binding.sponsorLogo.visibility = View.GONE
        }
    }

    private fun startLogin() {
        viewModel.startExistingUserLogin()
    }

    private fun showMapPreview() {
        viewModel.navigateToMapPreview()
    }

    private fun startSignUp() {
        viewModel.startSignup()
    }

    private fun applyVehicleIcon(view: View) {
        // Nothing is applied if the drawable cannot be loaded.
        androidx.core.content.ContextCompat.getDrawable(view.context, R.drawable.vehicle_icon)?.let { d ->
            val heightPx = view.context.resources.getDimensionPixelSize(R.dimen.intro_icon_size)
            // The width follows the drawable's own aspect ratio at a fixed height; for example, a
            // 48 by 32 drawable at a height of 24 px gives a ratio of 1.5 and a width of 36.
            val ratio = d.intrinsicWidth.toDouble() / d.intrinsicHeight.toDouble()
            val sc = DrawableSize(width = (heightPx * ratio).roundToInt(), height = heightPx)
            // The !! throws if the color selector cannot be resolved.
            val colors = androidx.core.content.ContextCompat.getColorStateList(
                view.context,
                R.color.secondary_btn_on_primary_icon_color_selector
            )!!

            binding.btnSignUp.applyCompoundDrawables(
                CompoundDrawableInput(
                    drawable = d,
                    size = sc,
                    tint = colors,
                    alignment = DrawableAlignment.START
                )
            )
        }
    }

    override fun showSignUpButton() {
        // The presenter calls this on every resume.
        binding.btnSignUp.visibility = View.VISIBLE
    }

    override fun showErrorScreen() {
        ErrorActivity.startUpdateRequired(requireActivity())
    }
}
