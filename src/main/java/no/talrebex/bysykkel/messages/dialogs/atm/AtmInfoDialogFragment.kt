package no.talrebex.bysykkel.messages.dialogs.atm

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import no.talrebex.bysykkel.trondheim.R

/** Explains the Milan ATM partner discount: which card numbers to enter and where to find them. */
class AtmInfoDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.milan_atm_apply_discount)
            .setMessage(R.string.milan_atm_info_text)
            .setPositiveButton(R.string.ok, null)
            .create()
}
