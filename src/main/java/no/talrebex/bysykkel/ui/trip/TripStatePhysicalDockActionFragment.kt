/*
 * Shows the physical dock action screen through a data-bound layout backed by a fragment-scoped
 * state view model. Primary button clicks go to the activity-scoped trip view model. Error events
 * from the state view model report this fragment's tag to the trip view model. Each change of
 * TripState.dockNumberLive makes the state view model refresh. The binding is assigned in
 * onCreateView, so onViewCreated depends on that call having run first.
 */
package no.talrebex.bysykkel.ui.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import no.talrebex.bysykkel.databinding.FragmentTripStatePhysicalDockActionBinding
import no.talrebex.bysykkel.pricing.TripState

/**
 * Trip state screen for the physical dock action.
 */
class TripStatePhysicalDockFragment : TripSummaryBase() {

    private val stateViewModel: TripStatePhysicalDockActionViewModel by viewModels()
    /**
     * Scoped to the host activity, so this instance is shared with anything else in that activity
     * that asks for TripViewModel.
     */
    private val tripViewModel: TripViewModel by activityViewModels()
    private lateinit var binding: FragmentTripStatePhysicalDockActionBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = FragmentTripStatePhysicalDockActionBinding.inflate(
            inflater, container,
            false
        )
        // Without a lifecycle owner, LiveData expressions in the layout would not update the
        // views.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = stateViewModel

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.primaryButton.setOnClickListener {
            tripViewModel.onPrimaryActionClicked()
        }

        stateViewModel.errorEvent.observe(viewLifecycleOwner) {
            // tag is this fragment's own tag and is null if the fragment was added without one.
            tripViewModel.tagChanged(tag)
        }

        // Tied to the view lifecycle, so observation stops when the view is destroyed; if the
        // LiveData already holds a value, refresh also runs once on first observe.
        TripState.dockNumberLive.observe(viewLifecycleOwner) {
            timber.log.Timber.d("Start dock number updated to $it")
            stateViewModel.refresh()
        }
    }

    companion object {
        fun create() = TripStatePhysicalDockFragment()
    }
}
