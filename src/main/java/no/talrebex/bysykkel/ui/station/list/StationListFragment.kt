/*
 * Shows one page of stations in a RecyclerView and hands its lifecycle to a StationsListPresenter,
 * which sends stations, empty states and the user's location back through the StationsListView
 * methods. The list type travels in the arguments as an enum name and reaches the presenter in
 * onCreateView. onViewCreated then attaches the view, builds the adapter and starts observing trip
 * and filter state. The presenter subscribes in onResume, unsubscribes in onPause and is detached
 * in onDestroyView. Station clicks arrive through accept and leave as a fragment result.
 */
package no.talrebex.bysykkel.ui.station.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.common.decoration.LineDividerDecoration
import no.talrebex.bysykkel.map.TextConsumer
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.pricing.TripState
import no.talrebex.bysykkel.trondheim.R

/**
 * Fragment showing the list of stations.
 * The list is filtered on the filter state of the activity's [StationsListViewModel].
 */
class StationListFragment : StationsListSheetBase(), StationsListView, TextConsumer {

    /**
     * Scoped to the activity, so both pages built by StationListPagerAdapter observe the same
     * filter state.
     */
    private val viewModel: StationsListViewModel by activityViewModels()

    lateinit var tracker: Analytics
    /**
     * Neither field is assigned here, and presenter must be set before onCreateView runs, because
     * reading a lateinit before it is assigned throws.
     */
    lateinit var presenter: StationsListPresenter

    // Views
    private lateinit var stationsList: RecyclerView
    private lateinit var adapter: StationListAdapter
    private lateinit var progressBar: ProgressBar
    private lateinit var emptyListNotice: ViewGroup
    private lateinit var emptyListImage: ImageView
    private lateinit var emptyTextView: TextView

    companion object Factory {
        /**
         * The enum name is stored as a string and turned back into a StationListType by the
         * presenter's setListType, so the names must match exactly.
         */
        fun newInstance(stationListType: StationListType) = StationListFragment().apply {
            this.arguments = Bundle().apply {
                this.putString("list_type", stationListType.name)
            }
        }
    }

    private fun onAvailabilityChanged(hasTrip: Boolean) {
        adapter.setShowAvailability(hasTrip)
    }

    private fun onFilterChanged(filter: StationsFilter) {
        presenter.applyFilter(filter)
    }

    private fun setupRecyclerView(rootView: View) {
        stationsList = rootView.findViewById(R.id.rw_stations)
        stationsList.apply {
            // use a linear layout manager
            layoutManager = LinearLayoutManager(this@StationListFragment.context)
            // Falls back to false when the trip LiveData has no value yet; the observer registered
            // in onViewCreated updates the adapter once a value arrives.
            val hasTrip = TripState.hasActiveTripLive.value ?: false
            // specify the station adapter to recycler view
            this@StationListFragment.adapter = StationListAdapter(this@StationListFragment, presenter.stationsRepository, hasTrip)
            // This must come before the adapter is attached, because setHasStableIds throws while
            // the adapter has registered observers, and RecyclerView registers one on attachment.
            this@StationListFragment.adapter.setHasStableIds(true)
            // Specify the view related to the adapter
            stationsList.adapter = this@StationListFragment.adapter
            // Use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            setHasFixedSize(true)
            // Decorate with a line separator
            addItemDecoration(LineDividerDecoration(rootView.context, R.drawable.line_divider, 0, 0))
        }
    }

    /**
     * The adapter calls this through TextConsumer when a station is clicked, and the text is
     * passed on as the selected station id under the StationSelectionRequest key.
     */
    override fun accept(text: String) {
        setFragmentResult("StationSelectionRequest", bundleOf("KEY_SELECTED_STATION_ID" to text))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_station_list_recyclerview, container, false)

        // Without arguments the presenter's list type stays unset, and its later refreshes depend
        // on it.
        arguments?.getString("list_type")?.run {
            presenter.setListType(this)
        }
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter.attachView(this)

        progressBar = view.findViewById(R.id.pb_station_list)
        emptyListNotice = view.findViewById(R.id.layout_station_list_empty_slate)
        emptyListImage = view.findViewById(R.id.iv_station_list_empty_state)
        emptyTextView = view.findViewById(R.id.tv_station_list_empty_state_description)

        setupRecyclerView(view)

        TripState.hasActiveTripLive.observe(viewLifecycleOwner) {
            onAvailabilityChanged(it)
        }
        // LiveData delivers the current filter once the view lifecycle starts, so the presenter
        // refreshes with it before onResume subscribes.
        viewModel.filterState.observe(viewLifecycleOwner) {
            onFilterChanged(it)
        }
    }

    override fun showStations(stations: List<Station>) {
        adapter.setStations(stations)
        stationsList.visibility = View.VISIBLE
    }

    override fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    override fun hideStationsList() {
        stationsList.visibility = View.GONE
    }

    override fun showEmptyNotice() {
        emptyListNotice.visibility = View.VISIBLE
    }

    override fun showEmptyText(emptyStateText: String) {
        emptyTextView.text = emptyStateText
    }

    override fun showEmptyImage(imageResId: Int) {
        emptyListImage.setImageResource(imageResId)
    }

    override fun hideEmptyNotice() {
        emptyListNotice.visibility = View.GONE
    }

    override fun showUserLocation(userLocation: UserLocation) {
        adapter.setUserLocation(userLocation)
    }

    /*
     * Attach / detach
     */

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    override fun onDestroyView() {
        // The presenter is detached before super so that its later callbacks become no-ops instead
        // of touching destroyed views.
        presenter.detachView()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        presenter.subscribe()
    }
}
