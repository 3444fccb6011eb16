/*
 * Shows the screen for a trip that is starting at a station, using a data-bound layout backed by a
 * fragment-scoped view model. create puts the station id into the fragment arguments, and
 * onViewCreated reads it back and passes it to loadStation. A missing id falls back to an empty
 * string, so loadStation still runs with "".
 */
package no.talrebex.bysykkel.ui.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import no.talrebex.bysykkel.databinding.FragmentTripStateStartingBinding

/**
 * Trip state shown while a trip is starting at a station.
 */
class TripStateStartingFragment : TripStartingBase() {

    private val stateViewModel: TripStateStartingViewModel by viewModels()
    private lateinit var binding: FragmentTripStateStartingBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentTripStateStartingBinding.inflate(
            inflater, container, false
        )
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = stateViewModel

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fragments built through create always have arguments, possibly an empty bundle, so this
        // block runs for them.
        arguments?.let {
            // For example, create(null) stores no key, and this line calls loadStation("").
            stateViewModel.loadStation(it.getString(ARG_STATION_ID, ""))
        }
    }

    companion object {
        private const val ARG_STATION_ID = "ARG_STATION_ID"

        fun create(stationId: String?): TripStateStartingFragment {
            val args = Bundle().apply {
                // The key is written only for a non-null id.
                stationId?.let { putString(ARG_STATION_ID, it) }
            }
            val starter = TripStateStartingFragment().apply {
                arguments = args
            }

            return starter
        }
    }
}
