package no.talrebex.bysykkel.ui.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import no.talrebex.bysykkel.databinding.TripAppBannerBindingBase

/**
 * Banner of the ongoing trip: title, cost, extra-time countdown and the pause/resume button, all
 * bound to the activity-scoped TripViewModel (a tap calls onPauseButtonClicked).
 */
class ActiveTripBannerFragment : TripFragmentBase() {

    private val tripViewModel: TripViewModel by activityViewModels()

    private lateinit var binding: TripAppBannerBindingBase

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TripAppBannerBindingBase.inflate(inflater, container, false)
        // Bound to the view's lifecycle, so updates stop when the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = tripViewModel
        return binding.root
    }

    companion object {
        fun newInstance(): ActiveTripBannerFragment = ActiveTripBannerFragment()
    }
}
