/*
 * Holds one vehicle list and one category for a RecyclerView and binds each row through its view
 * holder. The category, not the single vehicle, picks the row type, so all rows in a list share
 * one holder class. updateVehicles replaces both fields and redraws every row.
 */
package no.talrebex.bysykkel.vehiclelist

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.model.VehicleWithAvailability
import no.talrebex.bysykkel.trondheim.R

/**
 * Adapter for the vehicle list. Will display either the normal vehicle view or a view
 * with battery level, depending on the vehicle category.
 */
class VehicleAdapter(private val listener: VehicleSelectionListener) : RecyclerView.Adapter<VehicleViewHolder>() {
    /**
     * Null means no category, which falls through to the plain row.
     */
    private var category: VehicleCategory? = null
    private var vehicles: List<VehicleWithAvailability> = listOf()

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        holder.bind(vehicles[position])
    }

    override fun getItemCount() = vehicles.size

    /**
     * Every position gets the same type, derived from the list-wide category. onCreateViewHolder
     * ignores viewType and switches on category again, so both when blocks must list the same
     * categories.
     */
    override fun getItemViewType(position: Int) = when (category) {
        VehicleCategory.SCOOTER, VehicleCategory.EBIKE, VehicleCategory.EBIKE_WITH_CHILDSEAT -> 1
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        val inflater = parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return when (category) {
            // Scooters and e-bikes show their battery level
            VehicleCategory.SCOOTER, VehicleCategory.EBIKE, VehicleCategory.EBIKE_WITH_CHILDSEAT -> BatteryVehicleViewHolder(inflater.inflate(R.layout.battery_vehicle_item_view, parent, false), listener)
            else -> VehicleViewHolder(inflater.inflate(R.layout.vehicle_item_view, parent, false), listener)
        }
    }

    fun updateVehicles(vehicles: List<VehicleWithAvailability>, category: VehicleCategory?) {
        this.vehicles = vehicles
        this.category = category
        // Category is stored before the notify so that rebuilt rows read the new type. The whole
        // list is redrawn without diffing.
        notifyDataSetChanged()
    }
}
