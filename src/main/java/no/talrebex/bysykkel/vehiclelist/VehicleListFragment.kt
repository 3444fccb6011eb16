/*
 * Lists the vehicles at one station and lets the user pick one, acting as the passive view of
 * VehicleListPresenter. Station id and optional category come in through the arguments built by
 * newInstance and reach the presenter before the layout is inflated. The presenter is attached in
 * onViewCreated, started on resume, stopped on stop and destroyed with the view, and it drives
 * list, progress, overlay and errors through the view methods. Selection, cancellation, refresh
 * and station changes go to the activity-scoped TripViewModel.
 */
package no.talrebex.bysykkel.vehiclelist

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import no.talrebex.bysykkel.vehiclelist.VehicleListBinding
import no.talrebex.bysykkel.event.CompoundDrawableInput
import no.talrebex.bysykkel.event.DrawableAlignment
import no.talrebex.bysykkel.event.DrawableSize
import no.talrebex.bysykkel.event.applyCompoundDrawables
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleWithAvailability
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.stationdetails.ActionType
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.trip.TripViewModel

class VehicleListFragment : BaseVehicleFragment(), VehicleListView, VehicleSelectionListener {
    private lateinit var binding: VehicleListBinding
    /**
     * The presenter is not created here; it must be assigned before onCreateView, which reads it,
     * or access throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: VehicleListPresenter

    private lateinit var adapter: VehicleAdapter

    /**
     * Scoped to the activity, so this fragment shares one instance with the activity's other
     * fragments.
     */
    private val viewModel by activityViewModels<TripViewModel>()

    companion object {
        fun newInstance(stationId: String, category: VehicleCategory?): VehicleListFragment {
            val args = Bundle()
            args.putString("STATION_ID", stationId)
            // The category is stored by enum name and left out when null; onCreateView turns it
            // back with valueOf, which throws on an unknown name.
            category?.let { args.putString("VEHICLE_CATEGORY", it.name) }
            val fragment = VehicleListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The id is null if the fragment was created without arguments.
        presenter.setStationId(arguments?.getString("STATION_ID"))
        arguments?.getString("VEHICLE_CATEGORY")?.let { presenter.setCategory(VehicleCategory.valueOf(it))}
        binding = VehicleListBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Destroyed with the view, not the fragment; a recreated view calls attach again on the
        // same presenter.
        presenter.destroy()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        presenter.start()
    }

    override fun onStop() {
        super.onStop()
        // Started in onResume but stopped in onStop, so a pause alone leaves the presenter
        // running.
        presenter.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attach(this)
        // Tapping the overlay calls start again, the same call onResume makes.
        binding.overlay.setOnClickListener { presenter.start() }
        presenter.getCategory()?.let {
            // Title text and icon come from the category's ActionType; quantity 1 picks the
            // singular form of its plural resource.
            val actionType = ActionType.fromVehicleCategory(it)
            view.context.run {
                binding.vehicleSelectionTitle.text = getString(
                    R.string.select_per_vehicle_category,
                    resources.getQuantityString(actionType.pluralRes, 1)
                )
                ContextCompat.getDrawable(this, actionType.iconRes)?.let { icon ->
                    val sizePx = resources.getDimensionPixelSize(R.dimen.select_vehicle_icon_size)
                    binding.vehicleSelectionTitle.applyCompoundDrawables(
                        CompoundDrawableInput(
                            drawable = icon,
                            size = DrawableSize(sizePx, sizePx),
                            tint = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.icon_on_primary)),
                            alignment = DrawableAlignment.BOTTOM
                        )
                    )
                }
            }
        }
        adapter = VehicleAdapter(this)
        binding.vehicleList.layoutManager = LinearLayoutManager(view.context)
        // Tells the RecyclerView its own size does not change with adapter contents.
        binding.vehicleList.setHasFixedSize(true)
        binding.vehicleList.adapter = adapter

        val itemDecoration = DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL)
        // The drawable is mutated before tinting so the tint does not spread to other users of the
        // shared resource; the !! throws if it cannot be loaded.
        ContextCompat.getDrawable(view.context, R.drawable.line_divider)!!.mutate().let {
            it.setTint(ContextCompat.getColor(view.context, R.color.btn_stroke_inactive_on_primary))
            itemDecoration.setDrawable(it)
        }
        binding.vehicleList.addItemDecoration(itemDecoration)

        // Bound to the view's lifecycle, so observation ends with the view; LiveData also hands
        // the current state to the presenter as soon as the view is active.
        ConnectivityState.connectedLiveData.observe(viewLifecycleOwner) { connected ->
            presenter.setOnline(connected)
        }
    }

    override fun onVehicleClick(vehicle: VehicleWithAvailability) {
        presenter.onVehicleSelected(vehicle)
    }

    /**
     * Null while the fragment is not attached.
     */
    override fun getHostContext(): Context? {
        return context
    }

    override fun showVehicles(vehicles: List<VehicleWithAvailability>, category: VehicleCategory?) {
        adapter.updateVehicles(vehicles, category)
    }

    override fun showNoConnectionError() {
        showError(getString(R.string.reachability_no_connection))
    }

    override fun showGenericError() {
        showError(getString(R.string.something_went_wrong))
    }

    override fun hideProgress() {
        binding.progress.visibility = View.GONE
    }

    /**
     * Reloading goes through the shared view model, not the presenter.
     */
    override fun refreshVehicles() {
        viewModel.refresh()
    }

    override fun showOverlay() {
        binding.overlay.visibility = View.VISIBLE
    }

    override fun hideOverlay() {
        binding.overlay.visibility = View.GONE
    }

    override fun showList() {
        binding.vehicleList.visibility = View.VISIBLE
    }

    override fun hideList() {
        binding.vehicleList.visibility = View.GONE
    }

    override fun showProgress() {
        binding.progress.visibility = View.VISIBLE
    }

    /**
     * Only reports the cancellation to the view model; this fragment does not remove itself here.
     */
    override fun dismiss() {
        viewModel.onVehicleSelectionCancelled()
    }

    /**
     * Each call builds a new dialog, so several errors in a row stack several dialogs.
     */
    override fun showError(errorMessage: String) {
        AlertDialog.Builder(requireContext())
            .setMessage(errorMessage)
            .setPositiveButton(R.string.ok) { dialog, _ -> dialog?.dismiss() }
            .create().show()
    }

    override fun onStationIdChanged(stationId: String) {
        viewModel.onVehicleSelectionStation(stationId)
    }
}
