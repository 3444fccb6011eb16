/*
 * Hosts the payment card screen, forwards its input to ProfilePresenter, and acts as that
 * presenter's ProfileView. Button clicks, the active-trip LiveData and the web flow's fragment
 * result on "PaymentMethodWebUpdateRequest" all go to the presenter. The presenter answers through
 * the view methods, which change visibility, enabled state and text on the binding, show toasts or
 * a confirm dialog, open the web page and publish "PaymentMethodUpdateRequest". The presenter is
 * attached in onViewCreated and detached in onDestroyView, while onStart and onStop call its
 * onBackground and onForeground.
 */
package no.talrebex.bysykkel.ui.profile

import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import javax.inject.Inject
import no.talrebex.bysykkel.pricing.TripState
import no.talrebex.bysykkel.databinding.PaymentMethodBinding
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.payment.PaymentWebStatus

/**
 * Card management screen that allows adding, replacing, and removing a payment card.
 */
class ProfileFragment : BaseProfileFragment(), ProfileView {

    /**
     * lateinit: reading it before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: ProfilePresenter

    /**
     * Assigned in onCreateView; the view methods that touch widgets read it, so they only work
     * after the view has been inflated.
     */
    private lateinit var binding: PaymentMethodBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate so a result posted by the web flow is delivered once this
        // fragment is started; a missing status key falls back to UNDEFINED, which the presenter
        // only logs.
        setFragmentResultListener("PaymentMethodWebUpdateRequest") { _, bundle ->
            val status = bundle.getString(
                "KEY_PAYMENT_WEB_FLOW_STATUS",
                PaymentWebStatus.UNDEFINED.name
            )
            presenter.handleWebFlowStatus(status)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
        ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = PaymentMethodBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Detached before the view is torn down; presenter callbacks that finish later see a null
        // view, and their view?. calls do nothing.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Calls the presenter's onBackground, which rebuilds the card state and subscribes to
        // unpaid-order updates; the view is already attached because onViewCreated runs before
        // onStart.
        presenter.onBackground()
    }

    override fun onStop() {
        super.onStop()
        // Calls onForeground, which clears the presenter's disposables and so cancels pending card
        // requests and the unpaid-order subscription until the next onStart.
        presenter.onForeground()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Attached first so that the LiveData observer registered below, which can deliver its
        // current value once the view lifecycle starts, reaches a presenter that has a view.
        presenter.attachView(this)
        val window = requireActivity().window

        window.statusBarColor = ContextCompat.getColor(view.context, R.color.darkprimary)
        setupActionBar()
        binding.cardOperationProgress.indeterminateDrawable.setColorFilter(
            ContextCompat.getColor(view.context, R.color.primary), PorterDuff.Mode.MULTIPLY)

        binding.cardActionBtn.setOnClickListener(this::onChangeClick)
        binding.cardSecondaryActionBtn.setOnClickListener(this::onRemoveClick)
        // Observed with viewLifecycleOwner, so the observer is dropped when the view is destroyed
        // and a new one is added on the next onViewCreated.
        TripState.hasActiveTripLive.observe(viewLifecycleOwner, this::onUserFlagChanged)
    }

    //PRIVATE

    private fun setupActionBar() {
        // Requires the host to be an AppCompatActivity; the cast throws for any other host and
        // when the fragment is detached.
        val activity = this.activity as AppCompatActivity
        activity.setSupportActionBar(binding.paymentCardDetailsToolbar.toolbar)
        activity.supportActionBar?.let { bar ->
            bar.setTitle(R.string.card_profile_section_title)
            bar.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun onChangeClick(view: View) {
        presenter.onAddOrReplaceCard()
    }

    private fun onRemoveClick(view: View) {
        presenter.onRemoveCardClicked()
    }

    private fun onUserFlagChanged(hasActiveTrip: Boolean) {
        presenter.onUserFlagChanged(hasActiveTrip)
    }

    //VIEW INTERFACE

    override fun disableRemoveButton() {
        binding.cardSecondaryActionBtn.isEnabled = false
    }

    override fun hideCardPanel() {
        binding.cardSecondaryActionBtn.visibility = View.GONE
    }

    override fun showCardPanel() {
        binding.cardSecondaryActionBtn.visibility = View.VISIBLE
    }

    override fun showLoadingIndicator() {
        binding.cardOperationProgress.visibility = View.VISIBLE
    }

    override fun hideAddButton() {
        binding.cardActionBtn.visibility = View.GONE
    }

    override fun showAddButton() {
        binding.cardActionBtn.visibility = View.VISIBLE
    }

    override fun hideLoadingIndicator() {
        binding.cardOperationProgress.visibility = View.GONE
    }

    override fun enableRemoveButton() {
        binding.cardSecondaryActionBtn.isEnabled = true
    }

    override fun showRemoveCardDialog() {
        // The positive button asks the presenter to remove the card, and the negative one only
        // dismisses; the presenter calls this only when hasCard is true.
        AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.card_remove_alert_message))
            .setPositiveButton(getString(R.string.ok)) { dialog, i ->
                onRemoveConfirmed(dialog, i)
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, i ->
                dismissDialog(dialog, i)
            }
            .show()
    }

    override fun showProgressBar() {
        // Shows cardInfoContainer; the presenter hides it while a request runs and shows it again
        // when loading ends.
        binding.cardInfoContainer.visibility = View.VISIBLE
    }

    override fun showError(errorMessage: String) {
        // Skipped when the fragment is detached and context is null, so the error is dropped
        // silently.
        context?.let { ctx ->
            Toast.makeText(ctx, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onRemoveConfirmed(dialog: DialogInterface?, i: Int) {
        presenter.onRemoveCard()
    }

    private fun dismissDialog(dialog: DialogInterface?, i: Int) {
        dialog?.dismiss()
    }

    override fun hideProgressBar() {
        binding.cardInfoContainer.visibility = View.GONE
    }

    /**
     * Returns null once detached; the presenter then uses empty strings for labels and skips the
     * error toast.
     */
    override fun getHostContext(): Context? = context

    override fun showMessage(resource: Int) {
        context?.let {
            Toast.makeText(it, resource, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showCardRemoved() {
        showMessage(R.string.card_removed)
    }

    override fun setCardDescription(description: String) {
        binding.cardDescription.text = description
    }

    override fun notifyPaymentMethodUpdated(isUpdated: Boolean) {
        // The presenter sends true after a card is added or removed, and false on request errors
        // and on a cancelled or failed web flow.
        setFragmentResult(
            "PaymentMethodUpdateRequest",
            bundleOf("KEY_PAYMENT_METHOD_UPDATED" to isUpdated)
        )
    }

    override fun setButtonText(buttonText: String) {
        binding.cardActionBtn.text = buttonText
    }

    /**
     * Requires the host to be ProfileActivity; the cast throws for any other host and when
     * detached.
     */
    override fun openWebUrl(webUrl: String) {
        (requireActivity() as ProfileActivity).openPaymentCardUpdateWeb(webUrl)
    }

    companion object {
        fun newInstance(): ProfileFragment = ProfileFragment()
    }
}
