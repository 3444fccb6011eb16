/*
 * Binds one checkable damage type row by showing its description and checked state. A tap asks the
 * listener to set the opposite state instead of toggling the checkbox here.
 */
package no.talrebex.bysykkel.ui.reportdamage

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.databinding.DamageTypeItemBinding
import no.talrebex.bysykkel.model.DamageType

internal class CheckableDamageViewHolder(
    val binding: DamageTypeItemBinding
) : RecyclerView.ViewHolder(binding.root), DamageTypeViewHolderBinder {

    override fun bind(
        breakageType: DamageType,
        damageTypeItemListener: DamageTypeItemListener
    ) {
        binding.damageTypeDescription.setText(breakageType.description)
        binding.damageTypeCheckbox.isChecked = breakageType.checked

        itemView.setOnClickListener { onCheckableClicked(damageTypeItemListener, breakageType, it) }
    }

    private fun onCheckableClicked(
        damageTypeItemListener: DamageTypeItemListener,
        breakageType: DamageType,
        view: View
    ) {
        // The checkbox is set only in bind, so a tap changes it only after the row is bound again
        // with updated data.
        damageTypeItemListener.onDamageTypeChecked(breakageType.id, !binding.damageTypeCheckbox.isChecked)
    }
}
