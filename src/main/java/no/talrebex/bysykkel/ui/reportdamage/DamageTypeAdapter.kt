/*
 * Shows damage types in a RecyclerView: the entry whose id is CUSTOM_DAMAGE_TYPE gets its own row
 * layout, and every other entry gets a checkable row. The list is replaced as a whole. The view
 * type chosen for each position decides which holder onCreateViewHolder inflates, and binding
 * passes the item and the shared listener to holders that implement DamageTypeViewHolderBinder.
 */
package no.talrebex.bysykkel.ui.reportdamage

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.model.DamageType
import no.talrebex.bysykkel.databinding.CustomDamageTypeItemBinding
import no.talrebex.bysykkel.databinding.DamageTypeItemBinding

class DamageTypeAdapter(private val damageTypeItemListener: DamageTypeItemListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var damageTypes: List<DamageType> = emptyList()

    /**
     * Keeps the given list as it is and redraws every row, since no diff is computed.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun submitDamageTypes(breakageTypes: List<DamageType>) {
        damageTypes = breakageTypes
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = damageTypes.size

    /**
     * Equal items give equal hashCodes and so the same id.
     */
    override fun getItemId(position: Int): Long {
        return damageTypes[position].hashCode().toLong()

    }

    /**
     * For example, an item with id CUSTOM_DAMAGE_TYPE gives 1, and any other id gives 0.
     */
    override fun getItemViewType(position: Int): Int {
        return when (damageTypes[position].id) {
            "CUSTOM_DAMAGE_TYPE" -> OTHER_DAMAGE_ITEM_VIEW_TYPE
            else -> CHECKABLE_DAMAGE_ITEM_VIEW_TYPE
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val type = damageTypes[position]
        if (holder is DamageTypeViewHolderBinder) {
            holder.bind(type, damageTypeItemListener)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            CHECKABLE_DAMAGE_ITEM_VIEW_TYPE -> {
                CheckableDamageViewHolder(DamageTypeItemBinding.inflate(inflater, parent, false))
            }
            OTHER_DAMAGE_ITEM_VIEW_TYPE -> {
                DamageDescriptionViewHolder(CustomDamageTypeItemBinding.inflate(inflater, parent, false))
            }
            else -> {
                // Reached only for a view type other than 0 or 1, which getItemViewType never
                // returns.
                throw RuntimeException("ViewType $viewType is unknown.")
            }
        }
    }

    companion object {
        const val OTHER_DAMAGE_ITEM_VIEW_TYPE = 1
        const val CHECKABLE_DAMAGE_ITEM_VIEW_TYPE = 0
    }
}
