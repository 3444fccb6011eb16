/*
 * Shows the rider's invoices in a list and drives paying them, either one invoice at a time or all
 * together. The fragment forwards row taps to InvoicesViewModel and reacts to its LiveData events
 * by filling the list, showing toasts, showing confirmation or card dialogs, or asking the host
 * ProfileActivity to open a web page or the payment method screen. The binding is set in
 * onCreateView and must exist before onViewCreated sets up the RecyclerView and registers the
 * observers. The host activity calls onPaymentMethodUpdated and onPaymentWebFlowResult to pass
 * results back into the view model.
 */
package no.talrebex.bysykkel.ui.profile.payments

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import no.talrebex.bysykkel.databinding.InvoicesBinding
import no.talrebex.bysykkel.common.decoration.LineDividerDecoration
import no.talrebex.bysykkel.model.Invoice
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.profile.ProfileActivity

class InvoicesFragment :
    InvoicesFragmentBase(),
    InvoiceActionsHandler {
    companion object {
        fun create() = InvoicesFragment()
    }

    /**
     * Scoped to this fragment, so the same view model and its state outlive view recreation while
     * the fragment is kept.
     */
    private val viewModel: InvoicesViewModel by viewModels()

    private lateinit var binding: InvoicesBinding

    /**
     * Built when the fragment is constructed, with the fragment itself as the handler for row
     * taps, so it exists before any view is created.
     */
    private val adapter: InvoiceAdapter = InvoiceAdapter(this)

    /**
     * The host must be a ProfileActivity, or this cast throws; the same holds for openPaymentWeb
     * and openPaymentMethodDetailsScreen.
     */
    override fun onInvoiceClicked(invoiceToken: String) {
        (activity as ProfileActivity).openInvoiceInCustomTab(invoiceToken)
    }

    override fun onPayClicked(invoiceId: String) {
        // Only starts the request; the view model answers later through an event such as
        // singleConfirmationEvent, cardExpiredEvent or addCardEvent.
        viewModel.requestSingleInvoicePayment(invoiceId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = InvoicesBinding.inflate(inflater, container, false)
        binding.viewModel = viewModel
        // Lets the data-bound layout observe LiveData on the view model only while the view
        // exists.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding.recycler.run {
            layoutManager = LinearLayoutManager(view.context)
            // Tells RecyclerView that content changes never resize the recycler itself, so layout
            // is not redone for the whole list on each update.
            setHasFixedSize(true)
            addItemDecoration(LineDividerDecoration(view.context, R.drawable.line_divider, 0, 0))
            adapter = this@InvoicesFragment.adapter
        }
        observeViewModel()
    }

    /**
     * Observers are tied to viewLifecycleOwner, so they are dropped when the view is destroyed and
     * registered again on the next onViewCreated without duplicates.
     */
    private fun observeViewModel() {
        viewModel.invoiceList.observe(viewLifecycleOwner, ::onInvoicesLoaded)
        viewModel.errorMessageEvent.observe(viewLifecycleOwner, ::showToast)
        viewModel.platformErrorEvent.observe(viewLifecycleOwner, ::showPlatformError)
        viewModel.showMessageEvent.observe(viewLifecycleOwner, ::showToast)
        // The event value is ignored; any emission opens the payment method screen.
        viewModel.openCardSetupEvent.observe(viewLifecycleOwner) { openPaymentMethodDetailsScreen() }
        viewModel.singleConfirmationEvent.observe(viewLifecycleOwner) { event ->
            showSingleConfirmation(event.invoiceId, event.formattedCost, event.cardMask)
        }
        viewModel.bulkConfirmationEvent.observe(viewLifecycleOwner) { event ->
            showBulkConfirmation(event.formattedCost, event.cardMask)
        }
        viewModel.addCardEvent.observe(viewLifecycleOwner) { showCardNotAddedDialog() }
        viewModel.cardExpiredEvent.observe(viewLifecycleOwner) { showCardExpiredDialog() }
        viewModel.redirectUrlEvent.observe(viewLifecycleOwner, ::openPaymentWeb)
    }

    private fun onInvoicesLoaded(invoices: List<Invoice>) {
        adapter.submitList(invoices)
    }

    /**
     * A false flag means nothing changed, so no refresh is requested.
     */
    fun onPaymentMethodUpdated(requestRefresh: Boolean) {
        if (requestRefresh) viewModel.refreshPaymentState()
    }

    fun onPaymentWebFlowResult(paymentWebFlowStatus: String) {
        viewModel.onWebFlowResultReceived(paymentWebFlowStatus)
    }

    private fun showToast(
        @StringRes text: Int,
    ) {
        // Does nothing when the fragment is not attached to a context, so a late event cannot
        // crash.
        context?.run { Toast.makeText(this, text, Toast.LENGTH_LONG).show() }
    }

    private fun showPlatformError(error: UipPlatformError) {
        context?.run {
            val text = error.getLocalizedErrorDescription(this)
            Toast.makeText(this, text, Toast.LENGTH_LONG).show()
        }
    }

    private fun showSingleConfirmation(
        invoiceId: String,
        formattedCost: String,
        cardMask: String,
    ) {
        // Pay settles only this invoice, by its id.
        showPaymentConfirmation(formattedCost, cardMask) { _, _ ->
            viewModel.payInvoice(invoiceId)
        }
    }

    private fun showBulkConfirmation(
        formattedCost: String,
        cardMask: String,
    ) {
        // Pay settles every outstanding invoice in one request.
        showPaymentConfirmation(formattedCost, cardMask) { _, _ ->
            viewModel.payAll()
        }
    }

    /**
     * Shared by single and bulk payment: the message embeds cost and card mask, Pay runs
     * onConfirm, Change card starts card setup instead of paying, and Cancel just closes the
     * dialog.
     */
    private fun showPaymentConfirmation(
        formattedCost: String,
        cardMask: String,
        onConfirm: (DialogInterface, Int) -> Unit,
    ) {
        AlertDialog
            .Builder(requireContext())
            .setMessage(getString(R.string.complete_purchase_confirm_message, formattedCost, cardMask))
            .setPositiveButton(R.string.pay, onConfirm)
            .setNeutralButton(R.string.change_card) { _, _ -> viewModel.onAddCardClicked() }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Offered when no card is on file; adding one goes through the same view model path as Change
     * card.
     */
    private fun showCardNotAddedDialog() {
        AlertDialog
            .Builder(requireContext())
            .setMessage(R.string.card_not_added_longer)
            .setPositiveButton(R.string.add_card) { _, _ -> viewModel.onAddCardClicked() }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun showCardExpiredDialog() {
        AlertDialog
            .Builder(requireContext())
            .setMessage(R.string.unlock_message_payment_card_expired)
            .setPositiveButton(R.string.change_card) { _, _ -> viewModel.onAddCardClicked() }
            .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    private fun openPaymentWeb(url: String) {
        (activity as ProfileActivity).openInvoicePaymentWeb(url)
    }

    private fun openPaymentMethodDetailsScreen() {
        (activity as ProfileActivity).openPaymentMethodDetails()
    }
}
