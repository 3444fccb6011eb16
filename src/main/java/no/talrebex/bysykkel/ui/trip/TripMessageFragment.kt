package no.talrebex.bysykkel.ui.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import no.talrebex.bysykkel.databinding.FragmentTripMessageBinding

/**
 * A generic message fragment.
 */
class TripMessageFragment: TripPhysicalDockSheetBase() {

    /**
     * This is set only in onCreateView. Touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentTripMessageBinding

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        // The base view is discarded. Only the binding root is returned.
        super.onCreateView(inflater, viewGroup, bundle)
        // inflate layout to binding object
        binding = FragmentTripMessageBinding.inflate(inflater, viewGroup, false)
        // The root is inflated with attachToParent false. The fragment manager adds it to the
        // container itself.
        return binding.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // get arguments where configuration parameters are stored
        val msgId: Int = arguments?.getInt(ARG_MSG_RES_ID, 0) ?: 0
        // If neither argument is set, an empty message is shown.
        val msg: String = arguments?.getString(ARG_MSG, "") ?: ""
        // set message
        binding.setMessage(if (msgId != 0) getString(msgId) else msg)
        // execute pending bindings
        binding.executePendingBindings()
    }

    // companion object to create new message fragment with desired parameters
    companion object Factory {
        fun newInstanceWithResId(textId: Int): TripMessageFragment {
            val args = Bundle()
            // Each factory sets only one key, so the other one falls back to its default.
            args.putInt(ARG_MSG_RES_ID, textId)
            return TripMessageFragment().apply {
                arguments = args
            }
        }
        fun newInstanceWithMessage(message: String): TripMessageFragment {
            val args = Bundle()
            args.putString(ARG_MSG, message)
            return TripMessageFragment().apply {
                arguments = args
            }
        }

        // key representing the parameter to use
        // expects value to be a message res id
        private const val ARG_MSG_RES_ID = "ARG_MSG_RES_ID"
        // key representing the parameter to use
        // expects value to be a string
        private const val ARG_MSG = "ARG_MSG"
    }
}
