package no.talrebex.bysykkel.ui.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import no.talrebex.bysykkel.databinding.FragmentTripIllustrationBinding

/**
 * A generic illustration fragment with custom text content and action.
 */
class TripIllustrationFragment: TripSheetBase() {

    /**
     * This is assigned in onCreateView and must not be read before then.
     */
    private lateinit var binding: FragmentTripIllustrationBinding

    /**
     * This is scoped to the fragment, so each illustration keeps its own state.
     */
    private val stateViewModel: TripStateIllustrationViewModel by viewModels()
    /**
     * This is scoped to the activity, so the hide request acts on the trip state shared across trip
     * screens.
     */
    private val tripViewModel: TripViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        super.onCreateView(inflater, viewGroup, bundle)
        // inflate layout to binding object
        binding = FragmentTripIllustrationBinding.inflate(inflater, viewGroup, false).apply {
            // LiveData bindings follow the view's lifecycle rather than the fragment's.
            lifecycleOwner = viewLifecycleOwner
            viewModel = stateViewModel
        }
        return binding.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // get arguments where configuration parameters are stored
        arguments?.let {
            // A missing type key reads as 0, which is UNLOCK_FAILED. Without arguments,
            // updateState is never called.
            stateViewModel.updateState(it.getInt(ARG_ILLUSTRATION_TYPE), it.getString(ARG_TITLE, ""), it.getString(ARG_SUBTITLE, ""))
        }
        // attach click listeners
        binding.actionButton.setOnClickListener { this.onCancelClick(it) }
    }

    // event listener for cancel button click event
    private fun onCancelClick(view: View) {
        // hide this screen until the trip status changes; there is no cancel call to the backend
        tripViewModel.onExplicitlyHidden()
    }

    // companion object to create illustration fragment with desired parameters
    companion object Factory {
        /**
         * The tag and addToBackStack from illustrationInfo are not kept.
         */
        fun newInstance(illustrationInfo: TripIllustrationInfo): TripIllustrationFragment {
            val args = Bundle().apply {
                // This stores the ordinal, so it depends on TripIllustrationType keeping its
                // order.
                putInt(ARG_ILLUSTRATION_TYPE, illustrationInfo.illustrationType.ordinal)
                putString(ARG_TITLE, illustrationInfo.title)
                putString(ARG_SUBTITLE, illustrationInfo.subtitle)
            }
            return TripIllustrationFragment().apply {
                arguments = args
            }
        }

        // key representing the parameter to use
        // expects value to be the ordinal of a TripIllustrationType
        private const val ARG_ILLUSTRATION_TYPE = "ARG_ILLUSTRATION_TYPE"
        // key representing the parameter to use
        // expects value to be a string
        private const val ARG_TITLE = "ARG_TITLE"
        // key representing the parameter to use
        // expects value to be a string
        private const val ARG_SUBTITLE = "ARG_SUBTITLE"
    }
}
