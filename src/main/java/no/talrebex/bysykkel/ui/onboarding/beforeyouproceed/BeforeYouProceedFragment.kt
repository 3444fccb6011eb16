/*
 * Runs the onboarding step shown just before a purchase. It lists the order lines and the payment
 * provider, and it takes a discount code and an optional MILAN ATM section, all driven by
 * BeforeYouProceedViewModel LiveData. Text watchers push every edit into that view model. The
 * fragment turns the state and one-shot events it publishes into view changes, dialogs, toasts and
 * custom tabs. The product, redeem code and new-user flag come from the activity-scoped
 * OnboardingViewModel and go into init before any watcher or observer is attached. Payment URLs,
 * success and failure are reported back to OnboardingViewModel.
 */
package no.talrebex.bysykkel.ui.onboarding.beforeyouproceed

import android.content.res.ColorStateList
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import no.talrebex.bysykkel.databinding.FragmentOnboardingBeforeYouProceedBinding
import no.talrebex.bysykkel.databinding.SubscriptionOrderItemLayoutBinding
import no.talrebex.bysykkel.event.CompoundDrawableInput
import no.talrebex.bysykkel.event.DrawableAlignment
import no.talrebex.bysykkel.event.applyCompoundDrawables
import no.talrebex.bysykkel.messages.TextWatcherAdapter
import no.talrebex.bysykkel.messages.customtabs.CustomTabsClientProvider
import no.talrebex.bysykkel.messages.customtabs.CustomTabsManager
import no.talrebex.bysykkel.messages.customtabs.CustomTabsTitle
import no.talrebex.bysykkel.messages.customtabs.TermsUrls
import no.talrebex.bysykkel.messages.dialogs.atm.AtmInfoDialogFragment
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel
import no.talrebex.bysykkel.ui.payment.PaymentWebStatus

class BeforeYouProceedFragment : HiltBeforeYouProceedFragment() {

    companion object {
        /**
         * Takes no arguments, because every input is read from the shared OnboardingViewModel in
         * onViewCreated.
         */
        fun create(): BeforeYouProceedFragment = BeforeYouProceedFragment()
    }

    /**
     * Assigned in onCreateView; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentOnboardingBeforeYouProceedBinding
    /**
     * Scoped to the host activity, so it holds the product and outcome callbacks shared across the
     * onboarding flow.
     */
    private val onboardingViewModel: OnboardingViewModel by activityViewModels()
    /**
     * Scoped to this fragment, so its state lives only as long as this screen.
     */
    private val beforeYouProceedViewModel: BeforeYouProceedViewModel by viewModels()

    /**
     * Both bind and unbind below are skipped while this is null.
     */
    private var customTabsManager: CustomTabsManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so the listener exists before the payment web flow delivers its
        // result; a bundle without the status key falls back to the UNDEFINED name.
        setFragmentResultListener("PaymentWebRequest") { _, bundle ->
            val status: String = bundle.getString(
                "KEY_PAYMENT_WEB_FLOW_STATUS",
                PaymentWebStatus.UNDEFINED.name
            )
            beforeYouProceedViewModel.processWebUrlResult(status)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Tints the host activity's status bar; the window is reached null-safely through
        // activity.
        activity?.window?.statusBarColor = ContextCompat.getColor(
            requireContext(),
            R.color.darkprimary
        )
        binding = FragmentOnboardingBeforeYouProceedBinding.inflate(inflater, container, false)
        // Lets data-binding expressions that read view model LiveData follow the view lifecycle
        // rather than the fragment's.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = beforeYouProceedViewModel
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // Paired with unbind in onStop, so any binding lasts only while the fragment is started.
        customTabsManager?.bind(requireActivity())
    }

    override fun onStop() {
        super.onStop()
        customTabsManager?.unbind(requireActivity())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindHeader()
        bindUnderlinedTexts()

        val redeemCode = onboardingViewModel.redeemCode
        // Precondition: a product must already be chosen in OnboardingViewModel, otherwise the !!
        // throws NullPointerException.
        val product = onboardingViewModel.product!!
        val isNewUser = onboardingViewModel.isNewUser
        // Called before the text watchers and observers are attached, so the view model already
        // holds the product when the first edits or emissions arrive.
        beforeYouProceedViewModel.init(product, redeemCode, isNewUser)
        bindDiscountInput(); bindMilanAtmInputs(); bindMilanAtmApply()
        setupBeforeYouProceedObservers()
    }

    private fun bindHeader() {
        binding.headerLayout.title.text = getString(R.string.onboarding_before_you_proceed)
        binding.headerLayout.title.isVisible = true
    }

    private fun bindUnderlinedTexts() {
        // OR keeps the existing paint flags and adds only the underline bit.
        binding.onboardingSubtitle.paintFlags =
            binding.onboardingSubtitle.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        binding.footerAction.paintFlags = binding.footerAction.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    private fun bindDiscountInput() {
        binding.inputText.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable?) {
                // A null Editable is sent as an empty string, so the view model always gets a
                // non-null code.
                beforeYouProceedViewModel.setDiscountCode(editable?.toString().orEmpty())
            }
        })
    }

    private fun bindMilanAtmApply() {
        binding.stepLayout.discountApplyButton.setOnClickListener {
            beforeYouProceedViewModel.clickMilanAtmApply()
        }
    }
    private fun bindMilanAtmInputs() {
        binding.stepLayout.milanAtmIdInput.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable?) {
                beforeYouProceedViewModel.setMilanAtmId(editable?.toString().orEmpty())
            }
        })

        binding.stepLayout.milanAtmSerialInput.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable?) {
                beforeYouProceedViewModel.setMilanAtmSerial(editable?.toString().orEmpty())
            }
        })

        binding.stepLayout.milanAtmFiscalCodeInput.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable?) {
                beforeYouProceedViewModel.setMilanAtmFiscalCode(editable?.toString().orEmpty())
            }
        })
    }

    private fun setupBeforeYouProceedObservers() {
        beforeYouProceedViewModel.let {
            it.orderItems.observe(viewLifecycleOwner) { items -> renderOrderItems(items) }
            // setText here fires the watcher from bindDiscountInput, so the text is passed back to
            // setDiscountCode.
            it.discountCodeText.observe(viewLifecycleOwner) { text -> setInputText(text) }
            // Moves the step container's vertical bias depending on whether the payment method is
            // shown.
            it.paymentMethodVisible.observe(viewLifecycleOwner) { visible -> setContentBias(visible) }
            it.paymentLogo.observe(viewLifecycleOwner) { info -> renderPaymentProvider(info) }
            it.milanAtmChecked.observe(viewLifecycleOwner) { checked -> setSectionVisibility(checked) }
            it.milanAtmEnabled.observe(viewLifecycleOwner) { enabled -> setFieldsEnabled(enabled) }
            it.milanAtmButtonState.observe(viewLifecycleOwner) { state -> renderState(state) }
            // The MILAN ATM error resources are shown in the helper layouts named card, cvc and
            // expiry: id, serial and fiscal code in that order.
            it.milanAtmIdError.observe(viewLifecycleOwner) { text -> setCardHelperText(text) }
            it.milanAtmSerialError.observe(viewLifecycleOwner) { text -> setCvcHelperText(text) }
            it.milanAtmFiscalError.observe(viewLifecycleOwner) { text -> setExpiryHelperText(text) }
            // Shows the MILAN ATM container when loading is true and removes it from layout when
            // false.
            it.milanAtmLoading.observe(viewLifecycleOwner) { loading -> setFooterVisibility(loading) }
            it.webUrlEvent.observe(viewLifecycleOwner) { url -> openUrl(url) }
            it.orderFailedEvent.observe(viewLifecycleOwner) { showGenericError() }
            // Arrives when the view model reports an existing subscription and is handled as a
            // successful purchase.
            it.alreadySubscribedEvent.observe(viewLifecycleOwner) { submitPurchase() }
            it.confirmMessageEvent.observe(viewLifecycleOwner) { message -> showPurchaseDialog(message) }
            it.termsEvent.observe(viewLifecycleOwner) { type -> openLinkForType(type) }
            // The event carries both the URL and a fallback title for the custom tab.
            it.openUrlEvent.observe(viewLifecycleOwner) { url -> openCustomTabUrl(url.url, url.fallbackTitle) }
            it.showPartnerEvent.observe(viewLifecycleOwner) { showMilanAtmInfo() }

        }
    }

    private fun renderOrderItems(items: List<BeforeYouProceedViewModel.OrderViewItem>) {
        // Clears the previous rows, so each emission replaces the list instead of appending to it.
        binding.footerContainer.removeAllViews()
        items.forEach(::addOrderItem)
    }

    private fun addOrderItem(item: BeforeYouProceedViewModel.OrderViewItem) {
        // Inflated with attachToRoot false and added to footerContainer by hand at the end of this
        // block.
        with(SubscriptionOrderItemLayoutBinding.inflate(layoutInflater, binding.footerContainer, false)) {
            subscriptionOrderLineDescription.text = item.itemText
            // No icon is set if the fragment is detached or the drawable resource cannot be
            // loaded.
            context?.let { context ->
                ContextCompat.getDrawable(context, item.iconResId)?.let { drawable ->
                    subscriptionOrderLineDescription.applyCompoundDrawables(
                        CompoundDrawableInput(
                            drawable,
                            null,
                            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.icon_on_primary)),
                            DrawableAlignment.START
                        )
                    )
                }
            }
            subscriptionOrderLinePrice.apply {
                text = item.priceText
                // applyStrikeThrough only ever adds the flag; rows are inflated fresh on every
                // render, so no earlier strike-through carries over.
                applyStrikeThrough(item.isStrikeThrough)
            }

            binding.footerContainer.addView(root)
        }
    }

    private fun TextView.applyStrikeThrough(enabled: Boolean) {
        if (enabled) {
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    private fun setInputText(text: String) {
        binding.inputText.setText(text)
    }

    private fun renderPaymentProvider(info: BeforeYouProceedViewModel.PaymentProviderInfo) {
        // A resource id of 0 means no logo, so the drawable step is skipped.
        if (info.imageResId != 0) {
            context?.let { context ->
                ContextCompat.getDrawable(context, info.imageResId)?.let { drawable ->
                    binding.paymentProviderText.applyCompoundDrawables(
                        CompoundDrawableInput(
                            drawable,
                            null,
                            ColorStateList.valueOf(ContextCompat.getColor(context, R.color.icon_inactive_on_primary)),
                            DrawableAlignment.END
                        )
                    )
                }
            }
        }
        // A text id of 0 clears the label to an empty string.
        binding.paymentProviderText.text = if (info.textResId != 0) getString(info.textResId) else ""
    }

    /**
     * Sets visibility of the MILAN ATM section and its input fields.
     */
    private fun setSectionVisibility(isSelected : Boolean) {
        // GONE also removes the section and its helper layouts from layout measurement, not just
        // from sight.
        val visibility = if (isSelected) View.VISIBLE else View.GONE
        binding.stepLayout.root.visibility = visibility
        binding.stepLayout.cardHelperText.visibility = visibility
        binding.stepLayout.cvcHelperText.visibility = visibility
        binding.stepLayout.expiryHelperText.visibility = visibility
    }

    private fun setFooterVisibility(isVisible : Boolean) {
        val visibility = if (isVisible) View.VISIBLE else View.GONE
        binding.stepLayout.milanAtmContainer.visibility = visibility
    }

    /**
     * Toggles the terms checkbox together with the three MILAN ATM inputs, so all of them lock and
     * unlock as one.
     */
    private fun setFieldsEnabled(isEnabled: Boolean) {
        binding.termsCheckbox.isEnabled = isEnabled
        binding.stepLayout.milanAtmIdInput.isEnabled = isEnabled
        binding.stepLayout.milanAtmSerialInput.isEnabled = isEnabled
        binding.stepLayout.milanAtmFiscalCodeInput.isEnabled = isEnabled
    }

    private fun renderState(state: BeforeYouProceedViewModel.MilanAtmActionButtonState) {
        // A visible state sets both visibility and enabled; a hidden one leaves enabled as it was.
        if (state.isVisible) {
            binding.stepLayout.discountApplyButton.visibility = View.VISIBLE
            binding.stepLayout.discountApplyButton.isEnabled = state.isEnabled
            val context = context
            // Any action other than APPLY or REVOKE leaves the button label as it was.
            when (state.milanAtmActionType) {
                BeforeYouProceedViewModel.MilanAtmAction.APPLY -> {
                    context?.let {
                        binding.stepLayout.discountApplyButton.text = it.getString(R.string.discount_apply)
                    }
                }
                BeforeYouProceedViewModel.MilanAtmAction.REVOKE -> {
                    context?.let {
                        binding.stepLayout.discountApplyButton.text = it.getString(R.string.remove)
                    }
                }
                else -> {  }
            }
        } else {
            // INVISIBLE keeps the button's space in the layout, so the surrounding fields do not
            // shift.
            binding.stepLayout.discountApplyButton.visibility = View.INVISIBLE
        }
    }

    private fun setCardHelperText(text: Int) {
        val message = getStringOrEmpty(text)
        binding.stepLayout.cardHelperText.helperText = message
    }

    private fun setCvcHelperText(text: Int) {
        val message = getStringOrEmpty(text)
        binding.stepLayout.cvcHelperText.helperText = message
    }

    private fun setExpiryHelperText(text: Int) {
        val message = getStringOrEmpty(text)
        binding.stepLayout.expiryHelperText.helperText = message
    }

    /**
     * Returns an empty string for resource id 0 or when the fragment has no context, which clears
     * the helper text.
     */
    private fun getStringOrEmpty(resId: Int): String {
        return context?.let { ctx ->
            if (resId != 0) ctx.getString(resId) else ""
        } ?: ""
    }

    private fun setContentBias(isVisible: Boolean) {
        binding.stepContainer.updateLayoutParams<ConstraintLayout.LayoutParams> {
            // 0.5 centres the step container vertically; 1 pins it to the bottom when no payment
            // method is shown.
            verticalBias = if (isVisible) 0.5f else 1f
        }
    }

    private fun openUrl(url: String) {
        // Hands the URL to OnboardingViewModel instead of opening it here.
        onboardingViewModel.onPaymentUrl(url)
    }

    private fun showPurchaseDialog(message: String) {
        // Returns early when detached, because requireContext below would otherwise throw
        // IllegalStateException.
        context ?: return
        AlertDialog.Builder(requireContext())
            .setMessage(message)
            .setPositiveButton(getString(R.string.buy)) { _, _ ->
                beforeYouProceedViewModel.startChargeOrder()
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                beforeYouProceedViewModel.showTerms()
                dialog.dismiss()
            }
            .show()
    }

    private fun openLinkForType(type: BeforeYouProceedViewModel.ScreenEvent?) {
        // Only TERMS_OF_PURCHASE opens a page; null and every other event do nothing.
        when (type) {
            BeforeYouProceedViewModel.ScreenEvent.TERMS_OF_PURCHASE -> {
                openCustomTab(TermsUrls.termsOfPurchaseUrl(), R.string.terms_of_purchase)
            }
            else -> {
                // Other events are ignored on this screen
            }
        }
    }

    private fun openCustomTab(uri: Uri, titleRes: Int) {
        val activity = requireActivity()
        // A client provider is fetched on each call rather than kept between calls.
        val provider = CustomTabsClientProvider.provide(requireContext())
        CustomTabsManager.open(
            activity,
            provider,
            uri,
            CustomTabsTitle(getString(titleRes))
        )
    }

    /**
     * Unlike openCustomTab, the title comes from the event's fallbackTitle string instead of a
     * resource.
     */
    private fun openCustomTabUrl(url: String, fallbackTitle: String) {
        val activity = requireActivity()
        val provider = CustomTabsClientProvider.provide(requireContext())
        CustomTabsManager.open(
            activity,
            provider,
            url.toUri(),
            CustomTabsTitle(fallbackTitle)
        )
    }

    private fun showGenericError() {
        context?.let {
            Toast.makeText(it, R.string.error_generic, Toast.LENGTH_SHORT).show()
        }
        // After the toast, the failure path still calls onProductObtained on the shared view
        // model, so onboarding moves on.
        onboardingViewModel.onProductObtained()
    }

    private fun submitPurchase() {
        // Reports success to the shared onboarding view model, which decides what happens next.
        onboardingViewModel.onProductObtainSuccess()
    }

    private fun showMilanAtmInfo() {
        // Shown through childFragmentManager, so the dialog belongs to this fragment's fragment
        // manager.
        AtmInfoDialogFragment().show(childFragmentManager, "MILAN_ATM_INFO_DIALOG_FRAGMENT_TAG")
    }
}
