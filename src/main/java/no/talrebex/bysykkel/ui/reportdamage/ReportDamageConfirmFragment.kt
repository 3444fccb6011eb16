/*
 * Screen where the user ticks damage types for a vehicle, backed by a ReportDamageViewModel shared
 * with the host activity. newInstance stores the trip and vehicle ids in the arguments, and
 * onCreateView reads them back and starts the view model. onViewCreated then wires the toolbar,
 * the list and the adapter before it observes the damage type list. Ticks, the close button and
 * the other-damage row are all forwarded to the view model rather than handled here.
 */
package no.talrebex.bysykkel.ui.reportdamage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import no.talrebex.bysykkel.model.DamageType
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.databinding.FragmentReportDamageBinding

internal class ReportDamageConfirmFragment : ReportDamageConfirmFragmentBase(), DamageTypeItemListener {

    companion object {

        /**
         * The keys written here must match the ones read in onCreateView.
         */
        fun newInstance(info: ReportDamageOptionsInfo): ReportDamageConfirmFragment {
            val bundle = Bundle().apply {
                putString("ARG_TRIP_ID", info.tripId)
                putString("ARG_VEHICLE_ID", info.vehicleId)
            }

            return ReportDamageConfirmFragment().apply {
                arguments = bundle
            }
        }

    }

    /**
     * Scoped to the activity, so its state and events are shared with anything else in that
     * activity that uses the same view model.
     */
    private val viewModel: ReportDamageViewModel by activityViewModels()

    private lateinit var binding: FragmentReportDamageBinding
    private lateinit var adapter: DamageTypeAdapter

    /**
     * Wired to the toolbar's close button in onViewCreated.
     */
    private fun onSubmitClicked(view: View) {
        viewModel.emitFinish()
    }

    private fun onDamageTypesChanged(list: List<DamageType>) {
        adapter.submitDamageTypes(list)
    }

    override fun onDamageTypeChecked(id: String, checked: Boolean) {
        viewModel.setDamageChecked(id, checked)
    }

    override fun onOtherDamageSelected() {
        viewModel.emitDismiss()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentReportDamageBinding.inflate(inflater, container, false).also { binding ->
            binding.viewModel = viewModel
            // Lets LiveData used in the layout's binding expressions update while this view
            // exists.
            binding.lifecycleOwner = viewLifecycleOwner
        }

        val arguments = arguments
        // Without arguments, the view model is not started and only a warning is logged.
        if (arguments == null) {
            timber.log.Timber.w("Arguments are not available")
        } else {
            // A missing id falls back to an empty string.
            val tripId = arguments.getString("ARG_TRIP_ID", "")
            val vehicleId = arguments.getString("ARG_VEHICLE_ID", "")
            viewModel.start(tripId, vehicleId)
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.apply {
            title.apply {
                setText(R.string.broken_vehicle_toolbar_title)
                visibility = View.VISIBLE
            }
            closeButton.let { button ->
                button.setOnClickListener { onSubmitClicked(it) }
            }
        }

        binding.brokenBikeList.apply {
            layoutManager = LinearLayoutManager(requireContext())
            setHasFixedSize(true)
            addItemDecoration(DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL))
        }

        // The adapter must be assigned before observing, because the observer can run at once and
        // onDamageTypesChanged reads the lateinit adapter.
        adapter = DamageTypeAdapter(this)
        binding.brokenBikeList.adapter = adapter

        viewModel.damageTypesLiveData.observe(viewLifecycleOwner) { onDamageTypesChanged(it) }
    }
}
