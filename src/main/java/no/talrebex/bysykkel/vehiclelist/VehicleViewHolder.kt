package no.talrebex.bysykkel.vehiclelist

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.VehicleWithAvailability
import no.talrebex.bysykkel.trondheim.R

/**
 * One vehicle row: its number and name, e.g. "12 (Blue)". A vehicle that cannot be taken is shown
 * disabled and does not react to taps. Subclasses add to the row in [displayVehicle].
 */
open class VehicleViewHolder(
    itemView: View,
    private val listener: VehicleSelectionListener
) : RecyclerView.ViewHolder(itemView) {

    private val description: TextView = itemView.findViewById(R.id.vehicle_description)

    fun bind(vehicle: VehicleWithAvailability) {
        description.text = Trip.getVehicleDescriptionByAttributes(vehicle.number, vehicle.name)
        itemView.isEnabled = vehicle.isAvailable
        description.isEnabled = vehicle.isAvailable
        // Set on every bind, so a recycled row reports the vehicle it shows now.
        itemView.setOnClickListener { listener.onVehicleClick(vehicle) }
        displayVehicle(vehicle)
    }

    /** Shows what a subclass adds for the vehicle; the plain row has nothing more. */
    open fun displayVehicle(vehicle: VehicleWithAvailability) {
    }
}
