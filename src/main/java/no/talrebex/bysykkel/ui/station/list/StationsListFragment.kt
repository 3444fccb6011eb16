/*
 * Shows the station list as a dismissible screen with its own toolbar and two tabbed pages,
 * closest and recent, supplied by a pager adapter. onViewCreated installs the toolbar as the host
 * activity's action bar, and onDestroyView removes it again. Station picks from the child pages
 * arrive as fragment results, which are forwarded to a parent map fragment before the list closes.
 * The filter menu item and its dialog read and write the activity-scoped StationsListViewModel.
 * That view model also emits the events that open the dialog or close the list.
 */
package no.talrebex.bysykkel.ui.station.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import no.talrebex.bysykkel.map.marker.StationsMapFragment
import no.talrebex.bysykkel.trondheim.R
import timber.log.Timber

class StationsListFragment : StationsListFragmentBase() {

    private val viewModel: StationsListViewModel by activityViewModels()

    private lateinit var tabLayout: TabLayout
    private lateinit var fragmentViewPager: ViewPager2
    private lateinit var fragmentViewStateAdapter: StationListPagerAdapter

    companion object {
        fun newInstance() = StationsListFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class's view is discarded, and the wrapper layout below is returned instead.
        super.onCreateView(inflater, container, savedInstanceState)
        val fda = R.style.BottomSheetFragmentDialogAnimation
        // This only takes effect when the fragment is shown in a dialog window.
        dialog?.window?.attributes?.windowAnimations = fda

        return inflater.inflate(R.layout.fragment_station_list_wrapper, container, false)
    }

    private fun setupToolbar(view: View) {
        tabLayout = view.findViewById(R.id.tl_station_list)
        fragmentViewPager = view.findViewById(R.id.vp_station_list)

        val activity = requireActivity() as AppCompatActivity
        val toolbar = view.findViewById<Toolbar>(io.intercom.android.R.id.toolbar)
        // The toolbar from this layout becomes the activity's action bar, which is why
        // onDestroyView must clear it again.
        activity.setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { dismiss() }
        activity.supportActionBar?.let {
            it.setTitle(R.string.stations)
            it.setDisplayHomeAsUpEnabled(true)
            // Options menu callbacks are only requested once an action bar is present.
            setHasOptionsMenu(true)
        }
    }

    override fun onDestroyView() {
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupToolbar must run first, because it looks up tabLayout and fragmentViewPager, which
        // setupViewPager uses.
        setupToolbar(view)
        setupViewPager()

        // Child pages report a picked station under this request key, and the list closes whether
        // or not an id came with it. The error is logged both when the id is missing and when the
        // parent is not a StationsMapFragment, since the safe cast then makes the whole expression
        // null.
        childFragmentManager.setFragmentResultListener("StationSelectionRequest", viewLifecycleOwner) { _, bundle ->
            bundle.getString("KEY_SELECTED_STATION_ID")?.let { stationId ->
                (parentFragment as? StationsMapFragment)?.accept(stationId)
            } ?: Timber.e("No station was explicitly selected, ignoring")
            dismiss()
        }

        observeFilterDialogRequests()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.stations_list_menu, menu)
        setFilterMenuIcon(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // The filter item is hidden unless hasFilterableDocks finds stations with physical docks
        // and stations with virtual docks.
        menu.findItem(R.id.stations_list_filter).isVisible = viewModel.hasFilterableDocks()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.stations_list_filter -> {
                // Opening goes through filterDialogEvent, whose observer in
                // observeFilterDialogRequests shows the dialog, so any caller of
                // requestFilterDialog reaches the same dialog.
                viewModel.requestFilterDialog()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun setFilterMenuIcon(menu: Menu) {
        // mutate gives this menu its own drawable state, so the tint does not carry over to other
        // uses of the same resource.
        val icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_filter_list_black_24dp)?.mutate()
        icon?.setTint(ContextCompat.getColor(requireContext(), R.color.icon_on_primary))
        menu.findItem(R.id.stations_list_filter).icon = icon
    }

    private fun observeFilterDialogRequests() {
        // Both observers are tied to the view's lifecycle, so they stop when the view is
        // destroyed.
        viewModel.filterDialogEvent.observe(viewLifecycleOwner) {
            showFilterDialog()
        }
        // A station picked elsewhere (a deep link, the trip's dialog) closes the list.
        viewModel.dismissEvent.observe(viewLifecycleOwner) {
            dismiss()
        }
    }

    private fun showFilterDialog() {
        // Checked items start from the applied filter, and each tap only updates the pending
        // selection. Apply commits that selection. Cancel, back and outside taps all go through
        // cancel, which fires the cancel listener and reverts the pending values. The dismiss
        // after Apply does not fire the cancel listener.
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.filter)
                .setMultiChoiceItems(viewModel.filterLabels, viewModel.filterSelections) {_, which, isChecked ->
                    viewModel.setFilterOption(which, isChecked)
                }
                .setPositiveButton(R.string.discount_apply) { dialog, _ ->
                    viewModel.applyFilter()
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
                .setOnCancelListener { viewModel.revertFilter() }
                .show()
    }

    private fun setupViewPager() {
        fragmentViewStateAdapter = StationListPagerAdapter(this)
        fragmentViewPager.adapter = fragmentViewStateAdapter

        // Position 0 is the closest list and 1 the recent list. Any other position throws, so the
        // adapter must not report more than two pages.
        TabLayoutMediator(tabLayout, fragmentViewPager) { tab, position ->
            tab.text = when (position) {
                0 -> requireContext().getString(R.string.closest)
                1 -> requireContext().getString(R.string.recent)
                else -> throw RuntimeException("Invalid position for station list page title")
            }
        }.attach()
    }

}
