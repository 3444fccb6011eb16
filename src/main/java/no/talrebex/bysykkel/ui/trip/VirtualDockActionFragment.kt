/*
 * Shows a dock action sheet whose button and error event are forwarded to the activity-scoped
 * TripViewModel. A fragment-scoped TripStateVirtualDockActionViewModel is bound into the layout in
 * onCreateView. onViewCreated then wires the click listener and an errorEvent observer, so the
 * binding must exist first.
 */
package no.talrebex.bysykkel.ui.trip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import no.talrebex.bysykkel.databinding.DockActionBinding

class VirtualDockActionFragment : TripStateSheetBase() {
    companion object Factory {
        fun newInstance(): VirtualDockActionFragment {
            return VirtualDockActionFragment()
        }
    }

    private val dockActionViewModel by viewModels<TripStateVirtualDockActionViewModel>()
    private val tripViewModel by activityViewModels<TripViewModel>()

    private lateinit var binding : DockActionBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        binding = DockActionBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        binding.dockActionViewModel = dockActionViewModel

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.dockButton.setOnClickListener{ handleDockClick(it) }
        // The observer is tied to viewLifecycleOwner, so it stops with the view, and it reports
        // this fragment's own tag to TripViewModel.
        dockActionViewModel.errorEvent.observe(viewLifecycleOwner, { this.handleDockTagChanged(it) })
    }

    private fun handleDockClick(@Suppress("UNUSED_PARAMETER") view: View) {
        tripViewModel.onDockClick()
    }

    private fun handleDockTagChanged(unused: Boolean) {
        tripViewModel.tagChanged(tag)
    }
}
