package no.talrebex.bysykkel.ui.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.activityViewModels
import no.talrebex.bysykkel.databinding.TripAppBannerBindingBase
import no.talrebex.bysykkel.trondheim.R

/**
 * Banner of the ongoing trip: title, cost, the vehicle's battery, extra-time countdown and the
 * pause/resume button, all bound to the activity-scoped TripViewModel (a tap calls
 * onPauseButtonClicked).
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // TripViewModel gives the charge scaled to 0..10,000 and shows it only while riding.
        val battery = view.findViewById<ProgressBar>(R.id.battery_indicator)
        tripViewModel.battery.observe(viewLifecycleOwner) { battery.progress = it }
        tripViewModel.batteryVisible.observe(viewLifecycleOwner) { battery.visibility = if (it) View.VISIBLE else View.GONE }
        // Without a title (no trip yet) the banner takes no room above the map.
        tripViewModel.title.observe(viewLifecycleOwner) { view.visibility = if (it.stringResId == 0 && it.text.isNullOrEmpty()) View.GONE else View.VISIBLE }
    }
}
