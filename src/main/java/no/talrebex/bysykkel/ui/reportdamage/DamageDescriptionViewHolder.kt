/*
 * Binds the free-text damage row. It shows the rider's own description when one is set and a
 * fallback prompt string otherwise, and it forwards a tap to the listener as a request to enter
 * other damage.
 */
package no.talrebex.bysykkel.ui.reportdamage

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.databinding.CustomDamageTypeItemBinding
import no.talrebex.bysykkel.model.DamageType
import no.talrebex.bysykkel.trondheim.R

internal class DamageDescriptionViewHolder(
    private val binding: CustomDamageTypeItemBinding
) : RecyclerView.ViewHolder(binding.root), DamageTypeViewHolderBinder {

    override fun bind(
        breakageType: DamageType,
        damageTypeItemListener: DamageTypeItemListener
    ) {
        // Null and blank descriptions both fall back to the string resource, so text of only
        // spaces shows the prompt.
        binding.description.text = if (breakageType.description.isNullOrBlank()) {
            itemView.context.getString(R.string.broken_vehicle_something_else)
        } else {
            breakageType.description
        }
        itemView.setOnClickListener { onDescriptionClicked(damageTypeItemListener, it) }
    }

    private fun onDescriptionClicked(listener: DamageTypeItemListener, view: View) {
        listener.onOtherDamageSelected()
    }
}
