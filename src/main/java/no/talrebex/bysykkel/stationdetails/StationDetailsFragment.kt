/*
 * Drives a station details sheet as a passive view: a StationDetailsContract presenter makes every
 * decision and calls back through StationDetailsView to fill the row list, set up the single
 * action button, show messages and toggle the price matrix. onViewCreated wires the views from the
 * binding and forwards clicks, flings and LiveData changes to the presenter. The presenter is
 * attached and detached with the view, and subscribed and unsubscribed with onStart and onStop. It
 * must be assigned before onViewCreated runs, since it is lateinit. Requests leave through the
 * shared TripViewModel, the parent fragment cast to MapView or TextConsumer, or the activity cast
 * to Refreshable.
 */
package no.talrebex.bysykkel.stationdetails

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.style.StyleSpan
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.activityViewModels

import no.talrebex.bysykkel.databinding.StationDetailsBinding
import no.talrebex.bysykkel.map.TextConsumer
import no.talrebex.bysykkel.map.marker.MapView
import no.talrebex.bysykkel.map.marker.Refreshable
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.PriceMatrixLine
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.pricing.TripState
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.main.MainView
import no.talrebex.bysykkel.ui.trip.TripViewModel
import no.talrebex.bysykkel.ui.views.PriceMatrixItemView
import no.talrebex.bysykkel.ui.views.StationItemView
import no.talrebex.bysykkel.ui.views.VehicleItemView

/**
 * Every view callback reads lateinit view fields, so the presenter may call them only after
 * onViewCreated has assigned them and before onDestroyView detaches it.
 */
class StationDetailsFragment : BaseStationFragment(), StationDetailsView {

    companion object {
        /**
         * Argument key read in onViewCreated; if it is missing, the value defaults to true.
         */
        const val IS_IN_PREVIEW = "IS_IN_PREVIEW"
        /**
         * Argument key written only by setRemoteStationId, never by newInstance.
         */
        const val REMOTE_STATION_ID = "REMOTE_STATION_ID"

        /**
         * Only the preview flag goes into the arguments here. Arguments are kept across fragment
         * recreation, so the flag is reapplied on each onViewCreated.
         */
        fun newInstance(isInPreview: Boolean): StationDetailsFragment {
            val arguments = Bundle()
            arguments.putBoolean(IS_IN_PREVIEW, isInPreview)
            val fragment = StationDetailsFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Not created by this class; whoever creates the fragment must set it before the view is
     * created, or attachView throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: StationDetailsContract

    /**
     * Scoped to the activity, so unlock, extra time and end-trip requests reach the same
     * TripViewModel that other fragments of that activity observe.
     */
    private val viewModel: TripViewModel by activityViewModels()

    private lateinit var binding: StationDetailsBinding
    private lateinit var stationTitle: TextView
    private lateinit var stationSubtitle: TextView
    private lateinit var bottomText: TextView
    private lateinit var bottomTextActionButton: ImageButton
    private lateinit var listOfItems: LinearLayout
    private lateinit var actionButton: Button
    private lateinit var actionButtonProgress: ProgressBar
    private lateinit var additionalInfo: TextView
    private lateinit var pricingDetailsLabel: TextView
    private lateinit var pricingDetailsExpandableIcon: ImageView

    private lateinit var priceMatrixContainer: LinearLayout

    private lateinit var gestureDetector: GestureDetectorCompat

    private var selectedHighlightColor: Int = 0
    /**
     * Null when the activity does not implement MainView; cleared in onDetach so the fragment
     * holds no activity reference while detached.
     */
    private var host: MainView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = activity as? MainView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        selectedHighlightColor = ContextCompat.getColor(requireContext(), R.color.selected_highlight)
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = StationDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Detaches before the view is torn down, so the presenter stops pushing state into views
        // that are about to be discarded.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onDetach() {
        host = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // Updates run only while the fragment is started; onStop unsubscribes, so a stopped sheet
        // receives nothing.
        presenter.subscribeToUpdates()
    }

    override fun onStop() {
        super.onStop()
        presenter.unsubscribe()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // One attach per view creation pairs with the detach in onDestroyView, so a recreated view
        // gets a fresh attach.
        presenter.attachView(this)

        stationTitle = binding.tvStationTitle
        stationSubtitle = binding.tvStationSubtitle
        listOfItems = binding.listOfItems
        additionalInfo = binding.additionalInfo
        actionButton = binding.actionButton
        actionButtonProgress = binding.actionButtonProgress
        bottomText = binding.bottomText
        bottomTextActionButton = binding.bottomTextActionBtn
        // The same handler serves both bottom states: the directions icon set by setDistanceText
        // and the arrow icon set by showLocationUnavailable.
        bottomTextActionButton.setOnClickListener { presenter.onNavigateClicked() }
        pricingDetailsLabel = binding.pricingDetailsLabel
        pricingDetailsLabel.setOnClickListener { presenter.onTogglePanel() }

        pricingDetailsExpandableIcon = binding.pricingExpandCollapseIcon
        // 180° marks the collapsed state. animateExpand animates 180→0 and animateCollapse
        // animates 0→180, so the view must start collapsed to match.
        pricingDetailsExpandableIcon.rotation = 180f
        pricingDetailsExpandableIcon.setOnClickListener { presenter.onTogglePanel() }

        priceMatrixContainer = binding.priceMatrixContainer

        // With null arguments neither setter runs. A missing station id is passed as an empty
        // string, and a missing preview flag as true.
        arguments?.let {
            presenter.setGetStarted(it.getBoolean(IS_IN_PREVIEW, true))
            presenter.setRemoteStationId(it.getString(REMOTE_STATION_ID) ?: "")
        }

        // A tap anywhere on the sheet's root that no child consumes asks the presenter to show the
        // full details.
        view.setOnClickListener { presenter.onShowStationDetails() }

        gestureDetector = GestureDetectorCompat(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                // The presenter receives the displacement from the down event to the up event on
                // each axis: down at (100, 500), up at (40, 300) gives dx = -60, dy = -200. If it
                // returns false, the base listener's result (false) is used.
                return presenter.onFling(e2!!.x - e1!!.x, velocityX, e2.y - e1.y, velocityY) || super.onFling(e1, e2, velocityX, velocityY)
            }
        })
        // When the detector reports an event as unhandled, the listener returns false and the
        // view's own touch handling runs, so the click listener above still fires for plain taps.
        view.setOnTouchListener { _, motionEvent -> gestureDetector.onTouchEvent(motionEvent) }

        // Every observer here is bound to viewLifecycleOwner, so each one stops at onDestroyView
        // together with the views it updates.
        ConnectivityState.connectedLiveData.observe(viewLifecycleOwner) { isOnline -> presenter.onUnlockStateChanged(isOnline) }
        viewModel.visibilityMediator.observe(viewLifecycleOwner) { isCommWithVehicle -> presenter.setCommunicatingWithVehicle(isCommWithVehicle) }
        // Only a true event cancels a pending extra time request; false events are ignored.
        viewModel.stationUpdateEvent().observe(viewLifecycleOwner) { if (it) presenter.onCancelExtraTimeRequest() }
        // A trip starting or ending changes what the sheet offers (unlock, or end the trip here).
        TripState.hasActiveTripLive.observe(viewLifecycleOwner) { presenter.updateStationState() }
    }

    override fun setStationTitle(title: String, subtitle: String) {
        stationTitle.text = title

        // An empty subtitle hides the line instead of leaving a blank gap under the title.
        if (subtitle.isEmpty()) {
            stationSubtitle.visibility = View.GONE
        } else {
            stationSubtitle.visibility = View.VISIBLE
            stationSubtitle.text = subtitle
        }
    }

    /**
     * The index is the child position in listOfItems. setSelectedCategory and setCategoryLabel look views
     * up by position, so every earlier row counts toward it, disabled vehicle rows included.
     */
    override fun showAvailableCategory(index: Int, vehicleCategory: StationInfoItem, primaryText: String, details: String) {
        // Rows are appended without clearing, so the presenter calls clearDockItems or
        // clearCategoryItems first to rebuild the list.
        val context = requireContext()
        val view = VehicleItemView(context)
        view.bind(vehicleCategory.availabilityInfo.actionType.iconRes, primaryText, details)
        // The captured index is handed back unchanged, so the presenter maps it to its own item
        // list.
        view.setOnClickListener { presenter.selectItem(index) }
        val height = resources.getDimensionPixelSize(R.dimen.selectable_vehicle_item_height)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        listOfItems.addView(view, lp)
    }

    /**
     * Disabled and given no click listener, but the row still occupies a child position in
     * listOfItems.
     */
    override fun showUnavailableCategory(vehicleCategory: StationInfoItem, details: String) {
        val context = requireContext()
        val view = VehicleItemView(context)
        val categoryName = vehicleCategory.category().displayName()
        view.bind(vehicleCategory.availabilityInfo.actionType.iconRes, categoryName, details)
        view.isEnabled = false
        val height = resources.getDimensionPixelSize(R.dimen.selectable_vehicle_item_height)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        listOfItems.addView(view, lp)
    }

    /**
     * Same container as clearCategoryItems, so vehicle rows and station info rows are always
     * cleared together.
     */
    override fun clearDockItems() {
        listOfItems.removeAllViews()
    }

    /**
     * Out-of-range indexes (getChildAt returns null) and an already-selected row are no-ops.
     * Otherwise every child is deselected and then the target is selected: with rows 0 to 2 and
     * row 1 selected, index 2 ends with only row 2 selected.
     */
    override fun setSelectedCategory(index: Int) {
        val v = listOfItems.getChildAt(index)
        if (v != null && !v.isSelected) {
            val size = listOfItems.childCount
            if (size > 0) {
                for (i in 0 until size) {
                    listOfItems.getChildAt(i).isSelected = false
                }
            }
            v.isSelected = true
        }
    }

    override fun showStationInfoView() {
        actionButton.visibility = View.GONE
    }

    /**
     * Toggles only the progress indicator; the button's own state stays with the other action
     * methods.
     */
    override fun showExtraTimeRequesting() {
        actionButtonProgress.visibility = View.VISIBLE
    }

    override fun hideExtraTimeProgress() {
        actionButtonProgress.visibility = View.GONE
    }

    /**
     * Changes only the enabled flag; visibility, text and listener remain from the last action
     * shown.
     */
    override fun hideUnlockAction() {
        actionButton.isEnabled = false
    }

    override fun showUnlockAction() {
        actionButton.isEnabled = true
    }

    /**
     * Only blanks the label; the next show or set call on the button supplies new text.
     */
    override fun prepareExtraTimeRequest() {
        actionButton.text = ""
    }

    /**
     * Each action method sets visibility, text, enabled state and listener together, replacing
     * whatever listener the previous action left on the shared button.
     */
    override fun showCardAction() {
        actionButton.visibility = View.VISIBLE
        actionButton.setText(R.string.add_card)
        actionButton.isEnabled = true
        actionButton.setOnClickListener { presenter.onPanelDetailsClicked() }
    }

    /**
     * Empty text hides the view and returns before any styling, so the type is ignored. If the
     * fragment has no context, only the typeface changes and the colour stays as it was.
     */
    override fun showMessage(additionalInfoText: String, type: AdditionalInfoType) {
        if (additionalInfoText.isNotEmpty()) {
            additionalInfo.visibility = View.VISIBLE
            additionalInfo.text = additionalInfoText
        } else {
            additionalInfo.visibility = View.GONE
            return
        }

        when (type) {
            AdditionalInfoType.PRIMARY -> {
                additionalInfo.setTypeface(null, Typeface.BOLD)
                context?.let {
                    additionalInfo.setTextColor(ContextCompat.getColor(it, R.color.default_textcolor))
                }
            }
            AdditionalInfoType.SECONDARY -> {
                additionalInfo.setTypeface(null, Typeface.NORMAL)
                context?.let {
                    additionalInfo.setTextColor(ContextCompat.getColor(it, R.color.lighter_textcolor))
                }
            }
        }
    }

    /**
     * Besides hiding the view, it removes any drawables and click listener on it.
     */
    override fun clearMessage() {
        additionalInfo.visibility = View.GONE
        additionalInfo.setCompoundDrawablesRelative(null, null, null, null)
        additionalInfo.setOnClickListener(null)
    }

    /**
     * Does nothing unless the activity implements Refreshable.
     */
    override fun refresh() {
        (activity as? Refreshable)?.refresh()
    }

    /**
     * This and the other parentFragment casts do nothing if the parent is not a MapView.
     */
    override fun showInvoices() {
        (parentFragment as? MapView)?.showInvoices()
    }

    override fun openHelp() {
        (parentFragment as? MapView)?.let {
            it.showHelp()
        }
    }

    override fun openLocationSettings() {
        (parentFragment as? MapView)?.let {
            // Calls refreshMap on the parent; a parent that is not a MapView is only logged.
            it.refreshMap()
        } ?: timber.log.Timber.w("Parent fragment is unavailable to resolve location issues")
    }

    /**
     * Shown code hands the unlock to the shared view model and does not touch the action button.
     */
    override fun requestVehicle(stationId: String, vehicleCategory: VehicleCategory) {
        viewModel.onVehicleUnlockRequested(stationId, vehicleCategory)
    }

    override fun showExtraTime(tripExtraTime: ExtraTime) {
        viewModel.showExtraTime(tripExtraTime)
    }

    override fun showEndTripDialog(stationId: String) {
        // No dialog is built here; the request is forwarded to the view model's
        // onEndTripVirtually.
        viewModel.onEndTripVirtually(stationId)
    }

    /**
     * Passes the station id to a parent that implements TextConsumer; any other parent ignores it.
     */
    override fun openStationDetails(stationId: String) {
        (parentFragment as? TextConsumer)?.accept(stationId)
    }

    override fun setExtraTimeEnabled(enabled: Boolean) {
        actionButton.visibility = View.VISIBLE
        actionButton.setText(R.string.additional_minutes_get_extra_time)
        actionButton.isEnabled = enabled
        // When disabled, the listener is also removed, so a tap cannot request extra time through
        // a stale handler.
        if (enabled) {
            actionButton.setOnClickListener { presenter.onRequestExtraTime() }
        } else {
            actionButton.setOnClickListener(null)
        }
    }

    override fun showExtraTimeAdded(amount: Int, isExpired: Boolean) {
        // The amount fills the granted message. When isExpired is true, a space, the last-attempt
        // sentence and a full stop are appended.
        val text = getString(R.string.additional_minutes_granted, amount.toString()).let {
            if (isExpired) {
                "$it ${getString(R.string.additional_minutes_last_attempt)}."
            } else {
                it
            }
        }
        AlertDialog.Builder(requireContext())
            .setMessage(text)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
            }
            .setNeutralButton(R.string.closest_stations) { dialog, _ ->
                dialog.dismiss()
                (parentFragment as? MapView)?.openStationsList()
            }
            .show()
    }

    override fun showRequestVehicleButton(type: ActionType) {
        actionButton.visibility = View.VISIBLE
        // Quantity 1 selects the singular form of the category name, which fills the select
        // string.
        val vehicle = resources.getQuantityString(type.pluralRes, 1)
        actionButton.text = getString(R.string.select_per_vehicle_category, vehicle)
        actionButton.isEnabled = true
        actionButton.setOnClickListener { presenter.onRequestVehicleClicked() }
    }

    override fun showGetStartedAction() {
        actionButton.visibility = View.VISIBLE
        actionButton.setText(R.string.get_started)
        actionButton.isEnabled = true
        actionButton.setOnClickListener { presenter.onRefresh() }
    }

    override fun showVirtualParkingInfo() {
        actionButton.visibility = View.VISIBLE
        actionButton.setText(R.string.end_trip)
        actionButton.isEnabled = true
        actionButton.setOnClickListener { presenter.onEndTripClicked() }
    }

    override fun showSuspendedAction() {
        actionButton.visibility = View.VISIBLE
        actionButton.setText(R.string.resolve)
        actionButton.isEnabled = true
        actionButton.setOnClickListener { presenter.onHelpClicked() }
    }

    override fun showPaymentMethod() {
        (parentFragment as? MapView)?.let {
            it.showPaymentMethod()
        }
    }

    override fun showUnpaidOrdersAction() {
        actionButton.visibility = View.VISIBLE
        actionButton.setText(R.string.resolve)
        actionButton.isEnabled = true
        actionButton.setOnClickListener { presenter.onViewHidden() }
    }

    override fun showSubscriptionAction() {
        actionButton.visibility = View.VISIBLE
        actionButton.setText(R.string.buy_subscription)
        actionButton.isEnabled = true
        actionButton.setOnClickListener { presenter.onRideInfoClicked() }
    }

    override fun showUnlockButton(type: ActionType) {
        actionButton.visibility = View.VISIBLE
        // Label comes from Gestalt translations for the current setup, not from string resources.
        actionButton.text = Gestalt.current().form(context, Gestalt.TranslationId.UNLOCK_VEHICLE)
        actionButton.isEnabled = true
        actionButton.setOnClickListener { presenter.onRequestVehicleClicked() }
    }

    /**
     * No listener is replaced, but the disabled button cannot fire the old one.
     */
    override fun showNoVehiclesAction() {
        actionButton.isEnabled = false
        actionButton.visibility = View.VISIBLE
        actionButton.text = Gestalt.current().form(requireContext(), Gestalt.TranslationId.PLATFORM_ERROR_NO_AVAILABLE_VEHICLES)
    }

    override fun showUnpaidInvoicesAction() {
        actionButton.visibility = View.VISIBLE
        actionButton.setText(R.string.resolve)
        actionButton.isEnabled = true
        actionButton.setOnClickListener { presenter.onRetryClicked() }
    }

    override fun clearCategoryItems() {
        listOfItems.removeAllViews()
    }

    /**
     * Appends one row per item, bolding the first occurrence of the item's count in its text. For
     * "Bikes: 12" with count 12, start = 7 and end = 9. If the count is absent, indexOf gives -1
     * and only the first character is bolded.
     */
    override fun setStationInfoItems(availabilityInfoItems: List<AvailabilityInfo>) {
        for (item in availabilityInfoItems) {
            val context = requireContext()
            val view = StationItemView(context)
            val itemText = item.text()
            val highLightText = item.count().toString()
            val spannableString = SpannableString(itemText)

            var start = spannableString.indexOf(highLightText, 0)
            var end = start + highLightText.length
            if (start == -1) {
                start = 0
                end = 1
            }

            spannableString.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Wraps the span result in an immutable SpannedString before handing it to the row
            // view.
            val stationItemDetails = SpannedString(spannableString)
            view.setAvailability(item.actionType.iconRes, stationItemDetails)
            // Row state follows the item, but station info rows get no click listener.
            view.isEnabled = item.isEnabled()
            val height = resources.getDimensionPixelSize(R.dimen.station_details_item_height)
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
            listOfItems.addView(view, lp)
        }
    }

    override fun openProductPurchaseOnboarding() {
        (parentFragment as? MapView)?.openProductPurchaseOnboarding()
    }

    override fun openNavigation(navigationUri: Uri) {
        context?.packageManager?.let {
            val intent = Intent(Intent.ACTION_VIEW, navigationUri)
            // Checks that some app can handle the URI before starting the activity, so a device
            // without a maps app logs a warning instead of throwing ActivityNotFoundException.
            if (intent.resolveActivity(it) != null) {
                startActivity(intent)
            } else {
                timber.log.Timber.w("Cannot resolve intent for Uri: $navigationUri")
            }
        } ?: timber.log.Timber.w("Cannot access package manager to validate map intent resolution")
    }

    /**
     * Shows the distance with the directions icon. The button's click was set once in
     * onViewCreated and leads to onNavigateClicked.
     */
    override fun setDistanceText(distance: String) {
        bottomText.visibility = View.VISIBLE
        bottomText.text = distance
        bottomTextActionButton.setImageResource(R.drawable.ic_round_directions_24)
        bottomTextActionButton.visibility = View.VISIBLE
    }

    override fun clearStatus() {
        bottomText.visibility = View.GONE
        bottomTextActionButton.visibility = View.GONE
    }

    /**
     * Label and expand icon are always shown or hidden as a pair.
     */
    override fun showUnlockEnabled() {
        pricingDetailsLabel.visibility = View.VISIBLE
        pricingDetailsExpandableIcon.visibility = View.VISIBLE
    }

    override fun hideAvailableActions() {
        pricingDetailsLabel.visibility = View.GONE
        pricingDetailsExpandableIcon.visibility = View.GONE
    }

    /**
     * Runs from the collapsed 180° to 0°, matching the starting rotation set in onViewCreated.
     */
    override fun animateExpand() {
        ObjectAnimator.ofFloat(pricingDetailsExpandableIcon, "rotation", 180f, 0f).start()
    }

    override fun animateCollapse() {
        ObjectAnimator.ofFloat(pricingDetailsExpandableIcon, "rotation", 0f, 180f).start()
    }

    /**
     * Lines accumulate until clearPriceLines; whether they are visible is controlled separately by
     * showExpandedPanel and showCollapsedPanel.
     */
    override fun addPriceLine(priceMatrixLine: PriceMatrixLine) {
        val context = requireContext()
        val view = PriceMatrixItemView(context)
        view.bind(priceMatrixLine)
        val height = resources.getDimensionPixelSize(R.dimen.price_matrix_item_height)
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)
        priceMatrixContainer.addView(view, lp)
    }

    override fun showExpandedPanel() {
        priceMatrixContainer.visibility = View.VISIBLE
    }

    override fun showCollapsedPanel() {
        priceMatrixContainer.visibility = View.GONE
    }

    override fun showLocationUnavailable() {
        bottomText.visibility = View.VISIBLE
        bottomText.setText(R.string.location_unknown)
        bottomTextActionButton.setImageResource(R.drawable.ic_arrow_next_white)
        bottomTextActionButton.visibility = View.VISIBLE
    }

    /**
     * Offline has no follow-up action, so the bottom button is hidden.
     */
    override fun showStationOffline() {
        bottomText.visibility = View.VISIBLE
        bottomText.setText(R.string.station_is_unavailable)
        bottomTextActionButton.visibility = View.GONE
    }

    override fun clearPriceLines() {
        priceMatrixContainer.removeAllViews()
    }

    /**
     * Only VehicleItemView rows accept details; station info rows and indexes with no row are
     * ignored.
     */
    override fun setCategoryLabel(index: Int, details: String) {
        (listOfItems.getChildAt(index) as? VehicleItemView)?.setDetails(details)
    }

    override fun showExtraTimeError(resId: Int) {
        // resId is a string resource id shown as the dialog message.
        AlertDialog.Builder(requireContext())
            .setMessage(resId)
            .setPositiveButton(getString(R.string.ok)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    override fun showOrders() {
        (parentFragment as? MapView)?.let {
            it.showOrders()
        }
    }

    /**
     * Writes the id into the existing arguments so onViewCreated reapplies it after recreation. If
     * arguments is null, only the presenter receives it, and it must already be assigned.
     */
    fun setRemoteStationId(remoteStationId: String) {
        arguments?.let {
            it.putString(REMOTE_STATION_ID, remoteStationId)
        }
        presenter.setRemoteStationId(remoteStationId)
    }
}
