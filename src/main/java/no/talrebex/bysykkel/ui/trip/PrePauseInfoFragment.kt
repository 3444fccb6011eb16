package no.talrebex.bysykkel.ui.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import no.talrebex.bysykkel.databinding.PrePauseInfoFragmentBinding

/**
 * Pause tutorial shown, under the tag "PrePauseInfo", for the first pauses of a rider
 * (TripViewModel.pauseInfoEvent). Its pause button pauses the trip; TripViewModel then hides it.
 */
class PrePauseInfoFragment : Fragment() {

    private val tripViewModel: TripViewModel by activityViewModels()

    private lateinit var binding: PrePauseInfoFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PrePauseInfoFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.pauseTripButton.setOnClickListener { tripViewModel.onPauseTutorialFinished() }
    }
}
