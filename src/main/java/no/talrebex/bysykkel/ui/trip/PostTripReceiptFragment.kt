/*
 * Shows a receipt sheet for a finished trip, loaded by the trip ID passed in the fragment
 * arguments. The fragment-scoped TripStateSummaryViewModel loads the trip and emits LiveData for
 * order lines, vehicle icon, failure message and several events. The fragment renders the first
 * three itself: rows in a LinearLayout, a tinted icon and an error dialog. It forwards dismiss,
 * error, sub-screen and retry events to the activity-scoped TripViewModel. The binding is created
 * in onCreateView and must exist before onViewCreated attaches the observers that write to it.
 */
package no.talrebex.bysykkel.ui.trip

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import no.talrebex.bysykkel.databinding.ChargeItemBinding
import no.talrebex.bysykkel.databinding.TripSheetBinding
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel

class PostTripReceiptFragment : TripStartingSheetBase() {
    companion object Factory {
        private const val ARG_TRIP_ID = "ARG_TRIP_ID"

        /**
         * The trip ID goes into the arguments Bundle, which the framework keeps when it recreates
         * the fragment, so it is read back in onViewCreated.
         */
        fun newInstance(tripId: String): PostTripReceiptFragment {
            val fragment = PostTripReceiptFragment()
            val args = Bundle().apply {
                putString(ARG_TRIP_ID, tripId)
            }
            fragment.arguments = args
            return fragment
        }
    }

    private val tripStateSummaryViewModel by viewModels<TripStateSummaryViewModel>()
    private val reportDamageViewModel by activityViewModels<ReportDamageViewModel>()

    private val tripViewModel by activityViewModels<TripViewModel>()

    /**
     * Assigned in onCreateView, so any handler that runs before it would throw.
     */
    private lateinit var binding : TripSheetBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = TripSheetBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.tripStateSummaryViewModel = tripStateSummaryViewModel
        // The damage view model is activity-scoped and outlives this sheet, so its custom damage
        // is cleared on every view creation before the layout binds to it.
        reportDamageViewModel.clearCustomDamage()
        binding.reportDamageViewModel = reportDamageViewModel

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments no trip is loaded, and a missing key passes null to loadTrip.
        arguments?.let { args ->
            tripStateSummaryViewModel.loadTrip(args.getString(ARG_TRIP_ID))
        }
        // Observers use viewLifecycleOwner so they are dropped when the view is destroyed and do
        // not touch a stale binding.
        tripStateSummaryViewModel.getLineItems().observe(viewLifecycleOwner, { this.handleOrderLines(it) })
        tripStateSummaryViewModel.getVehicleIconRes().observe(viewLifecycleOwner, { this.handleImageResId(it) })
        tripStateSummaryViewModel.getFailureMessage().observe(viewLifecycleOwner, { this.handleAlertMessage(it) })
        tripStateSummaryViewModel.getDismissEvent().observe(viewLifecycleOwner, { this.handleDismissEvent(it) })
        tripStateSummaryViewModel.getErrorEvent().observe(viewLifecycleOwner, { this.handleTagChanged(it) })
        tripStateSummaryViewModel.getOpenTabEvent().observe(viewLifecycleOwner, { this.handleSubScreen(it) })
        tripStateSummaryViewModel.getRetryEvent().observe(viewLifecycleOwner, { this.handleRetryEvent(it) })
    }

    private fun handleOrderLines(summary: PaymentDocumentLinesData) {
        showOrderLines(summary)
    }

    private fun handleImageResId(@DrawableRes res: Int) {
        showIcon(res)
    }

    private fun handleAlertMessage(message: String) {
        showErrorDialog(message)
    }

    private fun handleDismissEvent(unused: Boolean) {
        tripViewModel.onDismissRequested()
    }

    private fun handleTagChanged(unused: Boolean) {
        // Passes this fragment's own tag, so TripViewModel receives the identity of the sheet that
        // reported the error.
        tripViewModel.tagChanged(tag)
    }

    private fun handleSubScreen(subScreen: String) {
        tripViewModel.onSubScreen(subScreen)
    }

    private fun handleRetryEvent(unused: Boolean) {
        tripViewModel.onRetryEvent()
    }


    private fun showErrorDialog(message: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.platform_error_payment_failed)
            .setMessage(message)
            .setPositiveButton(R.string.ok) { dialog, which -> dismissDialog(dialog, which) }
            .show()
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    private fun showOrderLines(summary: PaymentDocumentLinesData) {

        // Clearing first keeps a repeated emission from stacking duplicate rows; an empty charge
        // list with a null total leaves the container empty.
        binding.llInvoiceItems.removeAllViews()

        summary.charges.forEach { charge ->
            val view = createChargeItem(charge.label, charge.formattedCost)
            binding.llInvoiceItems.addView(view)
        }

        // The total row comes last and gets a top margin from a dimension resource to set it apart
        // from the charges; when total is null it is simply omitted.
        summary.total?.let {
            val view = createChargeItem(it.label, it.formattedCost)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.topMargin = requireContext().resources.getDimensionPixelSize(R.dimen.post_trip_receipt_order_lines_spacing)
            binding.llInvoiceItems.addView(view, params)
        }
    }

    private fun showIcon(@DrawableRes resourceId: Int) {
        // Zero is never a valid Android resource ID, so it means no icon and the text view is left
        // as is.
        if (resourceId == 0) { return; }

        // mutate() lets the tint below change only this drawable instance, not other drawables
        // loaded from the same resource.
        val drawable = ResourcesCompat.getDrawable(resources, resourceId, null)?.mutate()
        val size = resources.getDimensionPixelSize(R.dimen.post_trip_receipt_icon_size)

        // setCompoundDrawablesRelative uses the drawable's bounds as given, so they are set to a
        // square of the icon size dimension.
        drawable?.setBounds(0, 0, size, size)
        drawable?.setTint(ContextCompat.getColor(requireContext(), R.color.icon_inactive_on_primary))

        // Relative placement puts the icon at the start side, which is the right side in
        // right-to-left layouts.
        binding.textView.setCompoundDrawablesRelative(drawable, null, null, null)
    }

    private fun createChargeItem(label: String, formattedCost: String) : LinearLayout {
        val inflater = LayoutInflater.from(context)
        // Inflating against the container with attach false gives the row suitable layout params;
        // the caller does the actual addView.
        val chargeItemBinding = ChargeItemBinding.inflate(inflater, binding.llInvoiceItems, false)
        chargeItemBinding.chargeTitleView.text = label
        chargeItemBinding.chargeCount.text = formattedCost
        return chargeItemBinding.root
    }


}
