/*
 * Shows the screen for attaching and removing an ATM card as a passive view: the fragment inflates
 * its binding, attaches itself to an AtmCardPresenter and forwards clicks and every text edit to
 * it, while the presenter drives all display through the AtmCardView callbacks below. Call order
 * matters: presenter must be set before the view is created, attachView runs before onViewReady,
 * and onDetach runs before the view is torn down. The binding is created in onCreateView and read
 * by every callback, so callbacks are valid only between onCreateView and onDestroyView.
 */
package no.talrebex.bysykkel.ui.profile.base

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.messages.dialogs.atm.AtmInfoDialogFragment
import no.talrebex.bysykkel.databinding.FragmentMilanAtmDetailsBinding
import no.talrebex.bysykkel.event.CompoundDrawableInput
import no.talrebex.bysykkel.event.DrawableAlignment
import no.talrebex.bysykkel.event.applyCompoundDrawables
import no.talrebex.bysykkel.messages.SnackbarHelper
import no.talrebex.bysykkel.messages.TextWatcherAdapter

class AtmCardFragment: ProfileBaseFragment(), AtmCardView {

    /**
     * Not set here; it must be assigned before onViewCreated, or the first access throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: AtmCardPresenter
    /**
     * Inflated in onCreateView; every view callback reads it, so none may run before that.
     */
    private lateinit var binding: FragmentMilanAtmDetailsBinding

    private fun setUpToolbar(v: View) {
        // Hard cast: throws ClassCastException if the host activity is not an AppCompatActivity.
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(v.findViewById(io.intercom.android.R.id.toolbar))
        activity.supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun onAddClick(view: View) {
        presenter.onAddCard()
    }

    private fun onRemoveClick(view: View) {
        presenter.onRemoveCard()
    }

    /**
     * Turns a string resource id into text, returning an empty string when the id is 0 or the
     * fragment has no context, so passing 0 clears a helper text.
     */
    private fun getMessageText(resId: Int): String {
        context?.let {
            if (resId != 0) {
                it.getString(resId)?.let {
                    return it
                }
            }
        }
        return ""
    }

    /**
     * Maps each message type to its string and shows it in a snackbar; nothing is shown when the
     * fragment is not attached to an activity.
     */
    override fun showMessage(messageType: AtmCardView.MessageType) {
        val message = when (messageType) {
            AtmCardView.MessageType.CARD_ADDED -> getString(R.string.milan_atm_card_added)
            AtmCardView.MessageType.CARD_REMOVED -> getString(R.string.milan_atm_card_removed)
            AtmCardView.MessageType.GENERIC_ERROR -> getString(R.string.something_went_wrong)
        }
        activity?.let {
            SnackbarHelper.showSnackbar(it, message, 0, 0)
        }
    }

    override fun hideCardInfo() {
        binding.cardInfoContainer.visibility = View.GONE
    }

    /**
     * Blank text hides the button, but non-blank text does not make it visible again;
     * showActionButton must be called for that. Any type other than the two handled ones gives
     * blank text and so hides the button.
     */
    override fun setActionText(actionType: AtmCardView.ActionType) {
        val actionText = when(actionType) {
            AtmCardView.ActionType.ADD_CARD -> getString(R.string.add_card)
            AtmCardView.ActionType.REMOVE_CARD -> getString(R.string.remove)
            else -> ""
        }
        binding.milanAtmCardDetailsActionButton.text = actionText
        if (actionText.isBlank()) binding.milanAtmCardDetailsActionButton.visibility = View.GONE
    }

    override fun showActionButton() {
        binding.milanAtmCardDetailsActionButton.visibility = View.VISIBLE
    }

    /**
     * Each setText fires the text watchers registered in onViewCreated, so the presenter receives
     * an empty card id, serial and pin in turn.
     */
    override fun clearInputs() {
        binding.milanAtmCardInput.cardIdInput.setText("")
        binding.milanAtmCardInput.serialInput.setText("")
        binding.milanAtmCardInput.pinInput.setText("")
    }

    override fun setPinHelperText(resId: Int) {
        binding.milanAtmCardInput.pinInputLayout.setHelperText(getMessageText(resId))
    }

    /**
     * For cardNumber 42 and serialNumber "A1" the text is the id label, ": 42", a line break, then
     * the serial label and ": A1".
     */
    override fun setCardDetails(cardNumber: Int, serialNumber: String) {
        val idNumberText = getString(R.string.milan_atm_card_id_number)
        val serialNumberText = getString(R.string.milan_atm_card_serial_number)
        val cardText = "${idNumberText}: $cardNumber\n${serialNumberText}: ${serialNumber}"
        binding.milanAtmCardDetails.text = cardText
    }

    override fun setSerialHelperText(resId: Int) {
        binding.milanAtmCardInput.serialInputLayout.setHelperText(getMessageText(resId))
    }

    override fun closeScreen() {
        activity?.onBackPressed()
    }

    override fun setActionEnabled(enabled: Boolean) {
        binding.milanAtmCardDetailsActionButton.isEnabled = enabled
    }

    override fun clearHeaderIcon() {
        binding.milanAtmCardHeader.setCompoundDrawablesRelative(null, null, null, null)
    }

    override fun hideProgress() {
        binding.cardOperationProgress.visibility = View.GONE
    }

    /**
     * Puts a tinted info icon at the end of the header; the header's click listener set in
     * onViewCreated calls onAddClick.
     */
    override fun showHeaderIcon() {
        val drawable = ContextCompat.getDrawable(requireContext(), R.drawable.ic_info)
        val tint = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.primary_icon))
        val input = CompoundDrawableInput(drawable!!, null, tint, DrawableAlignment.END)
        binding.milanAtmCardHeader.applyCompoundDrawables(input)
    }

    /**
     * Gives the container and each of the three field layouts the same visibility, so a later call
     * with true shows all of them together.
     */
    override fun setInputVisible(visible: Boolean) {
        val vis = if(visible) View.VISIBLE else View.GONE
        binding.milanAtmCardInput.root.visibility = vis
        binding.milanAtmCardInput.pinInputLayout.visibility = vis
        binding.milanAtmCardInput.serialInputLayout.visibility = vis
        binding.milanAtmCardInput.cardIdInputLayout.visibility = vis
    }

    override fun setCardIdHelperText(resId: Int) {
        binding.milanAtmCardInput.cardIdInputLayout.setHelperText(getMessageText(resId))
    }

    override fun showCardInfo() {
        binding.cardInfoContainer.visibility = View.VISIBLE
    }

    override fun showProgress() {
        binding.cardOperationProgress.visibility = View.VISIBLE
    }

    override fun showAtmInfoDialog() {
        val infoDialogFragment = AtmInfoDialogFragment()
        infoDialogFragment.show(requireFragmentManager(), "MILAN_ATM_DIALOG_FRAGMENT_TAG")
    }

    override fun showError(message: String) {
        activity?.let {
            SnackbarHelper.showSnackbar(it, message, 0, 0)
        }
    }

    override fun hideValidity() {
        binding.milanAtmCardDetailsValidity.visibility = View.GONE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentMilanAtmDetailsBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * onDetach runs before super so the presenter stops calling into the view while the binding
     * still exists; clearing the support action bar drops the activity's reference to this view's
     * toolbar.
     */
    override fun onDestroyView() {
        presenter.onDetach()
        (activity as? AppCompatActivity)?.setSupportActionBar(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // attachView must precede onViewReady so the presenter has a view to update when it sets
        // up the initial state.
        presenter.attachView(this)
        setUpToolbar(view)
        presenter.onViewReady()
        binding.milanAtmCardHeader.setOnClickListener {
            onAddClick(it)
        }

        binding.milanAtmCardDetailsActionButton.setOnClickListener {
            onRemoveClick(it)
        }


        // Watchers are added after onViewReady, so text set during that call is not reported;
        // afterwards each edit, including clearInputs, sends the full current text, with a null
        // Editable sent as an empty string. Typing "12" sends "1" and then "12".
        binding.milanAtmCardInput.cardIdInput.addTextChangedListener(object: TextWatcherAdapter() {
            override fun afterTextChanged(p0: Editable?) {
                presenter.onCardIdChanged(p0?.toString() ?: "")
            }
        })


        binding.milanAtmCardInput.serialInput.addTextChangedListener(object: TextWatcherAdapter() {
            override fun afterTextChanged(p0: Editable?) {
                presenter.onSerialChanged(p0?.toString() ?: "")
            }
        })


        binding.milanAtmCardInput.pinInput.addTextChangedListener(object: TextWatcherAdapter() {
            override fun afterTextChanged(p0: Editable?) {
                presenter.onPinChanged(p0?.toString() ?: "")
            }
        })


    }

    override fun setCardMissing() {
        binding.milanAtmCardDetails.setText(R.string.milan_atm_no_card_attached)
    }

    override fun hideActionButton() {
        binding.milanAtmCardDetailsActionButton.visibility = View.GONE
    }

    override fun showValidity() {
        binding.milanAtmCardDetailsValidity.visibility = View.VISIBLE
    }

    /**
     * The fragment takes no arguments, so newInstance only calls the constructor; presenter is
     * still unset on the returned instance.
     */
    companion object Factory {
        fun newInstance(): AtmCardFragment{
            return AtmCardFragment()
        }
    }
}
