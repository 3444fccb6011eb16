package no.talrebex.bysykkel.ui.trip

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import no.talrebex.bysykkel.databinding.FragmentTripDialogBinding
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.station.list.StationsListViewModel

/**
 * A dialog fragment with three trip start actions.
 */
class TripActionDialogFragment: HiltTripFragment() {

    private lateinit var binding: FragmentTripDialogBinding

    /**
     * Both view models are activity-scoped and shared with other screens of the activity.
     */
    private val tripViewModel: TripViewModel by activityViewModels()
    private val stationsListViewModel: StationsListViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        super.onCreateView(inflater, viewGroup, bundle)
        // inflate layout to binding object
        binding = FragmentTripDialogBinding.inflate(inflater, viewGroup, false)
        return binding.root
    }

    /**
     * Every button also calls dismiss(), so onDismissRequested runs on every exit path, not only on
     * back or an outside tap.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // cancel trip start action
        tripViewModel.onDismissRequested()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // fragment_trip_dialog gives the buttons no text
        binding.buttonOne.setText(R.string.trip_dialog_prefer_virtually_capable)
        binding.buttonTwo.setText(R.string.trip_dialog_any_vehicle)
        binding.buttonThree.setText(R.string.trip_dialog_back_to_stations)
        // attach click listeners
        binding.buttonOne.setOnClickListener { this.onButtonOneClick(it) }
        // Buttons one and two both start a trip and differ only in the flag passed to onVirtualUnlock.
        binding.buttonTwo.setOnClickListener { this.onButtonTwoClick(it) }
        binding.buttonThree.setOnClickListener { this.onButtonThreeClick(it) }
    }

    // event listener for button one click event
    private fun onButtonOneClick(view: View) {
        // dismiss dialog
        dismiss()
        // start trip
        tripViewModel.onVirtualUnlock(true)
    }

    // event listener for button two click event
    private fun onButtonTwoClick(view: View) {
        // dismiss dialog
        dismiss()
        // start trip
        tripViewModel.onVirtualUnlock(false)
    }

    // event listener for button three click event
    private fun onButtonThreeClick(view: View) {
        // dismiss dialog
        dismiss()
        // return to stations list
        stationsListViewModel.showAllStations()
    }

    companion object Factory {
    }
}
