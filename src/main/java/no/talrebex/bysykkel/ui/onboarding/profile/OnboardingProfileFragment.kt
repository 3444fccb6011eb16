/*
 * Shows the profile-data onboarding step and serves as the passive view for the presenter held in
 * `presenter`. The presenter drives the screen through the overridden view methods: they fill the
 * name, email, birth-year and zip fields, color the gender labels, toggle buttons, checkboxes and
 * the retry and OBOS widgets, and slide ProfileDataField panels in and out. User input flows back
 * the other way, because the watchers and listeners set up in initViews each forward a value to
 * one presenter method. `presenter` must be assigned before onViewCreated, which registers this
 * view, passes viewModel.isNewUser and routes system Back to presenter.close.
 */
package no.talrebex.bysykkel.ui.onboarding.profile

import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import no.talrebex.bysykkel.databinding.ObosLayoutBinding
import no.talrebex.bysykkel.databinding.OnboardingProfileBinding
import no.talrebex.bysykkel.event.animateSlideInFromLeft
import no.talrebex.bysykkel.event.animateSlideInFromRight
import no.talrebex.bysykkel.event.animateSlideOutToLeft
import no.talrebex.bysykkel.event.animateSlideOutToRight
import no.talrebex.bysykkel.messages.SnackbarHelper
import no.talrebex.bysykkel.messages.TextWatcherAdapter
import no.talrebex.bysykkel.model.MemberGender
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.KeyboardHider
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel

class OnboardingProfileFragment : BaseOnboardingFragment(), OnboardingView {

    /**
     * Set in onCreateView. Every getter below reads through it, so touching any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: OnboardingProfileBinding

    /**
     * These are computed on each access rather than stored, so they always resolve against the
     * current binding, even after the view is recreated.
     */
    private val genderFemaleLabel: TextView get() = binding.onboardingProfileDataGender.tvGenderFemale
    private val genderMaleLabel: TextView get() = binding.onboardingProfileDataGender.tvGenderMale
    private val genderOtherLabel: TextView get() = binding.onboardingProfileDataGender.tvGenderOther
    private val infoCheckBox: CheckBox get() = binding.onboardingProfileDataEmail.cbReceiveInfo
    private val externalInfoCheckBox: CheckBox get() = binding.onboardingProfileDataEmail.cbReceiveExternalInfo
    /**
     * This class never assigns it, so it must be injected from outside before onViewCreated.
     * Otherwise the first call there throws.
     */
    lateinit var presenter: ProfileDataView

    /**
     * Scoped to the host activity, so every fragment of that activity shares one
     * OnboardingViewModel instance, with the same isNewUser and the same navigation.
     */
    private val viewModel: OnboardingViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { requireActivity().defaultViewModelProviderFactory }
    )
    /**
     * Null until initViews creates it. Because showErrorRes uses a safe call, progress sent before
     * then is dropped, not queued.
     */
    private var progressTimer: SpinnerAnimation? = null

    companion object {
        fun newInstance() = OnboardingProfileFragment()
    }

    override fun setTitleRes(titleRes: Int) {
    // The argument is used as a view id, not a string: it is looked up in this fragment's layout
    // and shown. If the id is absent, findViewById returns null and the assignment throws.
    requireView().findViewById<View>(titleRes).visibility = View.VISIBLE
    }

    override fun goBack() {
        binding.backButton.visibility = View.GONE
    }

    override fun setSkipEnabled(enabled: Boolean) {
        // Changing the checked state fires onExternalInfoChanged, so presenter.setNextEnabled
        // receives the value back. Setting the value it already has fires nothing.
        externalInfoCheckBox.isChecked = enabled
    }

    override fun showMessage(zipCode: String) {
        // setText also triggers the zip watcher, so the presenter's setName receives this value
        // straight back.
        binding.onboardingProfileDataZip.etZipCode.setText(zipCode)
    }

    override fun showTermsScreen() {
        // Marks OTHER as the chosen gender: it gets text_on_primary and the other two labels the
        // inactive color. showEmptyState does the same for MALE and showSuccess for FEMALE.
        genderOtherLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_on_primary))
        genderFemaleLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_inactive_on_primary))
        genderMaleLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_inactive_on_primary))
    }

    override fun showEmptyState() {
        genderMaleLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_on_primary))
        genderFemaleLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_inactive_on_primary))
        genderOtherLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_inactive_on_primary))
    }

    /**
     * This only has an effect when the host activity implements KeyboardHider; otherwise nothing
     * happens.
     */
    override fun showNetworkError() {
        (activity as? KeyboardHider)?.hideKeyboard()
    }

    override fun hideEmptyState() {
        // Resets the OBOS layout to idle. Connect goes to goToPreviousStep, while retryButton is
        // what starts the membership check in onObosConnectClicked.
        val layoutBinding = binding.onboardingProfileDataObosConnect
        layoutBinding.obosProgress.visibility = View.GONE
        layoutBinding.errorText.visibility = View.GONE
        layoutBinding.connectButton.isEnabled = true
        layoutBinding.connectButton.setOnClickListener {
            goToPreviousStep()
        }
        layoutBinding.retryButton.visibility = View.VISIBLE
        layoutBinding.retryButton.setOnClickListener {
            onObosConnectClicked(layoutBinding)
        }
    }

    override fun showSubtitle(firstName: String) {
        // This text is echoed to presenter.setAddress by the first-name watcher. showWarning
        // echoes into showError, showTitle into setBirthYear, and showRedeemCode into setEmail.
        binding.onboardingProfileDataName.etFirstName.setText(firstName)
    }
    override fun showWarning(email: String) {
        binding.onboardingProfileDataEmail.etEmail.setText(email)
    }
    override fun showTitle(lastName: String) {
        binding.onboardingProfileDataName.etLastName.setText(lastName)
    }

    override fun showRedeemCode(birthYear: String) {
        binding.onboardingProfileDataBirthYear.etBirthYear.setText(birthYear)
    }

    /**
     * The step forward, after a valid input. backButton and the OBOS layout's connectButton are
     * the buttons that do it (the presenter enables backButton through setRetryVisible(valid)), and
     * a connected OBOS membership moves on here too.
     */
    private fun goToPreviousStep() {
        presenter.clearFields()
    }

    /**
     * Skips the step without saving its input. nextButton does it, enabled through
     * setButtonEnabled only while the step is not required. System Back goes to the previous step.
     */
    private fun goToNextStep() {
        presenter.finish()
    }

    override fun showRetry() {
        // showRetry hides the email error text and hideKeyboard shows it. hideRetry and
        // showPurchaseSuccess show and hide retryView.
        binding.onboardingProfileDataEmail.tvError.visibility = View.GONE
    }

    override fun hideRetry() {
        binding.retryView.visibility = View.VISIBLE
    }

    override fun showCancelDialog() {
        // Shows the generic error snackbar with the error icon. It is skipped when the fragment is
        // detached and has no activity.
        activity?.let { SnackbarHelper.showSnackbar(it, getString(R.string.error_generic), R.drawable.error_icon) }
    }

    override fun dismissDialog() {
        viewModel.navigateToMap()
    }

    /**
     * This is the backward mirror of animateTransition. Whatever the direction,
     * ivStepIllustrationSlideOutLeft always carries the outgoing icon and
     * ivStepIllustrationSlideInRight the incoming one; only the animation resources change.
     */
    override fun animateSwap(
        currentItem: ProfileDataField,
        previousItem: ProfileDataField
    ) {
        tintIcon(binding.ivStepIllustrationSlideOutLeft, currentItem.iconResId)
        binding.ivStepIllustrationSlideOutLeft.startAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.onboarding_slide_out_right_medium
            )
        )
        tintIcon(binding.ivStepIllustrationSlideInRight, previousItem.iconResId)
        binding.ivStepIllustrationSlideInRight.startAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.onboarding_slide_in_left_medium
            )
        )

        // layoutResId is used as a view id in this fragment's layout. It is the same lookup
        // initViews uses to hide every panel, so a panel is visible only after it has been
        // animated in.
        val titleToAnimateOut = requireView().findViewById<View>(currentItem.layoutResId)
        animateSlideOutToRight(titleToAnimateOut)

        val titleToAnimateIn = requireView().findViewById<View>(previousItem.layoutResId)
        animateSlideInFromLeft(titleToAnimateIn)
    }

    /**
     * Forward direction: the current icon and panel leave to the left while the next ones enter
     * from the right. Each icon is re-tinted before its animation starts.
     */
    override fun animateTransition(
        currentItem: ProfileDataField,
        nextItem: ProfileDataField
    ) {
        tintIcon(binding.ivStepIllustrationSlideOutLeft, currentItem.iconResId)
        binding.ivStepIllustrationSlideOutLeft.startAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.onboarding_slide_out_left_medium
            )
        )
        tintIcon(binding.ivStepIllustrationSlideInRight, nextItem.iconResId)
        binding.ivStepIllustrationSlideInRight.startAnimation(
            AnimationUtils.loadAnimation(
                context,
                R.anim.onboarding_slide_in_right_medium
            )
        )

        val titleToAnimateOut = requireView().findViewById<View>(currentItem.layoutResId)
        animateSlideOutToLeft(titleToAnimateOut)

        val titleToAnimateIn = requireView().findViewById<View>(nextItem.layoutResId)
        animateSlideInFromRight(titleToAnimateIn)
    }


    override fun showPurchaseSuccess() {
        binding.retryView.visibility = View.GONE
    }

    override fun setProgressValue(value: Int) {
        // The value is treated as a drawable resource id and tinted into the default illustration,
        // not used as a number.
        tintIcon(binding.ivStepIllustrationDefault, value)
    }

    override fun showStartScreen() {
        // showStartScreen makes backButton visible and goBack hides it. setRetryVisible separately
        // controls whether it is enabled.
        binding.backButton.visibility = View.VISIBLE
    }

    override fun hideKeyboard() {
        binding.onboardingProfileDataEmail.tvError.visibility = View.VISIBLE
    }

    override fun showSuccess() {
        genderFemaleLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_on_primary))
        genderMaleLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_inactive_on_primary))
        genderOtherLabel.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_inactive_on_primary))
    }

    override fun setProgressVisible(visible: Boolean) {
        // Checking the box fires onInfoCheckChanged, so presenter.setCompleted receives the same
        // value, but only if the value changes.
        infoCheckBox.isChecked = visible
    }

    override fun showRedeemScreen() {
        // Undoes the disabling done by showLoading. It leaves the checked states as they are.
        infoCheckBox.isEnabled = true
        externalInfoCheckBox.isEnabled = true
    }
    
    override fun setRetryVisible(visible: Boolean) {
        binding.backButton.isEnabled = visible
    }

    override fun showLoading() {
        // The boxes are unchecked before they are disabled, so any box that was checked reports
        // false through its listener. The presenter then receives setCompleted(false) and
        // setNextEnabled(false).
        infoCheckBox.isChecked = false
        externalInfoCheckBox.isChecked = false
        infoCheckBox.isEnabled = false
        externalInfoCheckBox.isEnabled = false
    }

    override fun hideLoading() {
        binding.ivStepIllustrationDefault.visibility = View.GONE
    }

    override fun setButtonEnabled(enabled: Boolean) {
        binding.nextButton.isEnabled = enabled
    }

    override fun finishScreen() {
        // Finishes the whole host activity, not just this fragment. It does nothing while the
        // fragment is detached.
        activity?.finish()
    }

    override fun showErrorRes(progress: Int) {
        progressTimer?.animateToProgress(progress)
    }

    /**
     * Puts the OBOS layout into a busy state and hides nextButton, so the step cannot be skipped
     * during the check. The presenter then reports through exactly one of the three callbacks.
     * Failure and error both restore the idle state with a "try again" retry button and differ
     * only in the message shown.
     */
    private fun onObosConnectClicked(layoutBinding: ObosLayoutBinding) {
        layoutBinding.retryButton.visibility = View.GONE
        layoutBinding.connectButton.isEnabled = false
        layoutBinding.obosProgress.visibility = View.VISIBLE
        layoutBinding.errorText.visibility = View.GONE
        binding.nextButton.visibility = View.GONE
        // On success, connect and nextButton stay hidden, so the only way forward is the delayed
        // goToPreviousStep call after the snackbar.
        presenter.showDialog(
            onSuccess = {
                layoutBinding.obosProgress.visibility = View.GONE
                layoutBinding.connectButton.visibility = View.GONE
                binding.nextButton.visibility = View.GONE
                activity?.let { SnackbarHelper.showSnackbar(it, getString(R.string.connected_obos_membership), 0, 0) }

                Handler().postDelayed({
                    // Runs 2000 ms after the success snackbar, on the looper of the thread that
                    // ran onSuccess.
                    goToPreviousStep()
                }, 2000)
            },
            onFailure = {
                layoutBinding.retryButton.visibility = View.VISIBLE
                layoutBinding.connectButton.isEnabled = true
                layoutBinding.obosProgress.visibility = View.GONE
                layoutBinding.errorText.visibility = View.VISIBLE
                layoutBinding.errorText.setText(R.string.phone_number_not_obos_member)
                layoutBinding.retryButton.setText(R.string.try_again)
                binding.nextButton.visibility = View.VISIBLE
            },
            onErrorShown = {
                layoutBinding.retryButton.visibility = View.VISIBLE
                layoutBinding.connectButton.isEnabled = true
                layoutBinding.obosProgress.visibility = View.GONE
                layoutBinding.errorText.visibility = View.VISIBLE
                layoutBinding.errorText.setText(R.string.obos_something_went_wrong)
                layoutBinding.retryButton.setText(R.string.try_again)
                binding.nextButton.visibility = View.VISIBLE
            },
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = OnboardingProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering the view first means the presenter already holds it when setLoading is
        // called below.
        presenter.showStep(this)
        // The flow's own flag (a missing key_is_new_user extra means a new user), not the intent.
        val isNewUser = viewModel.isNewUser
        presenter.setLoading(isNewUser)

        // The callback is tied to the view lifecycle and removed when the view is destroyed. While
        // the view exists, system Back always goes to presenter.close instead of the default pop.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    presenter.close()
                }
            }
        )
    }

    /**
     * Reads binding and requireView, so it must run after onCreateView. Every ProfileDataField
     * panel starts hidden and appears only when animated in.
     */
    override fun initViews() {
        binding.onboardingProfileDataCustomToolbar.title.text = getString(R.string.welcome)
        binding.onboardingProfileDataCustomToolbar.background.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.primary))
        binding.onboardingProfileDataCustomToolbar.title.visibility = View.VISIBLE
        // The spinner drives binding.progressBar. showErrorRes animates it to new progress values.
        progressTimer = SpinnerAnimation(binding.progressBar, 500).apply {
            setClockwise(true)
        }
        // OR-ing keeps the label's existing paint flags and only adds underlining.
        genderOtherLabel.paintFlags = genderOtherLabel.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        ProfileDataField.values().forEach {
            requireView().findViewById<View>(it.layoutResId).visibility = View.GONE
        }

        setupClickListeners()
        setupTextWatchers()
    }

    override fun onDestroyView() {
        // Notifies the presenter before super.onDestroyView, while binding still refers to the
        // view being torn down.
        presenter.showProgress()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The privacy blurbs are refreshed on every resume, not only when the view is created.
        updatePrivacyNotices()
    }

    override fun onStop() {
        super.onStop()
        presenter.hideProgress()
    }

    private fun updatePrivacyNotices() {
        binding.onboardingProfileDataName.privacyBlurb.show(R.string.privacy_notice_we_use_your_name_because, requireActivity())
        binding.onboardingProfileDataEmail.privacyBlurb.show(R.string.onboarding_email_input_description, requireActivity())
        binding.onboardingProfileDataBirthYear.privacyBlurb.show(R.string.privacy_notice_we_use_your_birthyear_because, requireActivity())
        binding.onboardingProfileDataGender.privacyBlurb.show(R.string.privacy_notice_we_use_your_gender_because, requireActivity())
        binding.onboardingProfileDataZip.privacyBlurb.show(R.string.privacy_notice_we_use_your_zipcode_because, requireActivity())
    }

    private fun setupClickListeners() {
        binding.backButton.setOnClickListener(::onBackClicked)
        binding.nextButton.setOnClickListener(::onNextClicked)
        binding.onboardingProfileDataGender.tvGenderFemale.setOnClickListener(::onFemaleSelected)
        binding.onboardingProfileDataGender.tvGenderMale.setOnClickListener(::onMaleSelected)
        // genderOtherLabel is the same view as binding.onboardingProfileDataGender.tvGenderOther.
        // Each gender tap forwards one MemberGender to presenter.setGender.
        genderOtherLabel.setOnClickListener(::onOtherSelected)
        infoCheckBox.setOnCheckedChangeListener(::onInfoCheckChanged)
        externalInfoCheckBox.setOnCheckedChangeListener(::onExternalInfoChanged)
    }

    private fun setupTextWatchers() {
        // Each watcher forwards the full text after every change: first name to setAddress, last
        // name to setBirthYear, email to showError, birth year to setEmail and zip to setName. A
        // null Editable becomes the string "null" through Any?.toString.
        binding.onboardingProfileDataName.etFirstName.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(p0: Editable?) {
                presenter.setAddress(p0.toString())
            }
        })

        binding.onboardingProfileDataName.etLastName.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(p0: Editable?) {
                presenter.setBirthYear(p0.toString())
            }
        })

        binding.onboardingProfileDataEmail.etEmail.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(p0: Editable?) {
                presenter.showError(p0.toString())
            }
        })

        binding.onboardingProfileDataBirthYear.etBirthYear.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(p0: Editable?) {
                presenter.setEmail(p0.toString())
            }
        })

        binding.onboardingProfileDataZip.etZipCode.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(p0: Editable?) {
                presenter.setName(p0.toString())
            }
        })
    }

    private fun onBackClicked(view: View) {
        goToPreviousStep()
    }

    private fun onNextClicked(view: View) {
        goToNextStep()
    }

    private fun onFemaleSelected(view: View) {
        presenter.setGender(MemberGender.FEMALE)
    }

    private fun onMaleSelected(view: View) {
        presenter.setGender(MemberGender.MALE)
    }

    private fun onOtherSelected(view: View) {
        presenter.setGender(MemberGender.OTHER)
    }

    private fun onInfoCheckChanged(button: CompoundButton, isChecked: Boolean) {
        // Every checked-state change, including the ones set from the presenter, reaches
        // setCompleted.
        presenter.setCompleted(isChecked)
    }

    private fun onExternalInfoChanged(button: CompoundButton, isChecked: Boolean) {
        // Every checked-state change, including the ones set from the presenter, reaches
        // setNextEnabled.
        presenter.setNextEnabled(isChecked)
    }

    private fun tintIcon(view: ImageView, @DrawableRes resId: Int) {
        // mutate gives this view its own drawable state, so tinting does not recolor other users
        // of the same resource. If getDrawable returns null, the image is cleared.
        val icon = ContextCompat.getDrawable(view.context, resId)?.mutate()
        icon?.setTint(ContextCompat.getColor(view.context, R.color.icon_on_primary))
        view.setImageDrawable(icon)
    }
}
