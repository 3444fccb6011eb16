/*
 * Screen for typing a free-text damage description. It uses the activity-scoped
 * ReportDamageViewModel, so it shares state with the rest of the report flow. The previous
 * description is read from the view model in onCreate and put back into the input once the view
 * exists, and focus changes keep a local copy up to date. Submit hides the keyboard and hands the
 * text to the view model, which stores it and signals finish. Cancel hides the keyboard and
 * signals finish without storing anything.
 */
package no.talrebex.bysykkel.ui.reportdamage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import no.talrebex.bysykkel.databinding.FragmentReportDamageDescriptionBinding
import no.talrebex.bysykkel.event.KeyboardUtils
import no.talrebex.bysykkel.event.SoftInputHelper
import no.talrebex.bysykkel.trondheim.R

class ReportDamageFragment : ReportDamageFragmentBase() {
    private val viewModel: ReportDamageViewModel by activityViewModels()

    private var savedDescription: String? = null

    private lateinit var binding: FragmentReportDamageDescriptionBinding

    private fun hideKeyboard() {
        // If the window, activity or input manager is missing, hiding the keyboard is skipped
        // rather than failing.
        val token = activity?.window?.decorView?.windowToken ?: return
        val inputMethodManager = KeyboardUtils.getInputMethodManager(activity ?: return)
            ?: return
        SoftInputHelper.hideSoftInput(inputMethodManager, token)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is read once per fragment instance. After that, focus changes update the local
        // copy, so a recreated view shows the latest typed text.
        savedDescription = viewModel.getCustomDescription()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentReportDamageDescriptionBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.title.setText(R.string.broken_vehicle_toolbar_title)
        binding.toolbar.title.visibility = View.VISIBLE

        if (!savedDescription.isNullOrEmpty()) {
            binding.descriptionInput.setText(savedDescription)
        }
        binding.descriptionInput.setOnFocusChangeListener { view, hasFocus ->
            onDescriptionFocusChanged(view, hasFocus)
        }
        binding.submitButton.setOnClickListener { onSubmitClicked(it) }
        binding.cancelButton.setOnClickListener { onCancelClicked(it) }
    }

    private fun onDescriptionFocusChanged(view: View, hasFocus: Boolean) {
        savedDescription = binding.descriptionInput.text.toString()
        // The cursor is hidden only when the field is both unfocused and empty.
        binding.descriptionInput.isCursorVisible = hasFocus || !binding.descriptionInput.text.isNullOrEmpty()
    }

    private fun onSubmitClicked(view: View) {
        val description = binding.descriptionInput.text.toString()
        hideKeyboard()
        viewModel.setCustomDescription(description)
    }

    private fun onCancelClicked(view: View) {
        hideKeyboard()
        viewModel.emitFinishOnCancel()
    }

    companion object {
        fun newInstance() = ReportDamageFragment()
    }
}
