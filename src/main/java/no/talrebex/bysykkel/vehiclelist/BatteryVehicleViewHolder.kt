/*
 * Shows a vehicle row with a battery gauge: the icon's clip drawable is filled in proportion to
 * the vehicle's charge and tinted by availability, or the icon is hidden when no charge is known.
 */
package no.talrebex.bysykkel.vehiclelist

import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import no.talrebex.bysykkel.model.VehicleWithAvailability
import no.talrebex.bysykkel.trondheim.R

class BatteryVehicleViewHolder(itemView: View, listener: VehicleSelectionListener) : VehicleViewHolder(itemView, listener) {
    private val batteryIcon = itemView.findViewById<ImageView>(R.id.vehicle_battery_charge)

    /**
     * The fill and the icon's background get the same colour, so an unavailable vehicle's whole
     * gauge turns grey.
     */
    private fun applyTint(isAvailable: Boolean, batteryLevelDrawable: Drawable) {
        val batteryTintColor = ContextCompat.getColor(itemView.context, if (isAvailable) R.color.icon_on_primary else R.color.icon_inactive_on_primary)
        batteryLevelDrawable.setTint(batteryTintColor)
        batteryIcon.background.setTint(batteryTintColor)
    }

    override fun displayVehicle(vehicle: VehicleWithAvailability) {
        // A charge of 75 becomes clip level 75 / 100.0 * 10000 = 7500, filling three quarters of
        // the gauge.
        vehicle.batteryCharge?.let { charge ->
            val batteryLevel = charge.toInt()
            batteryIcon.visibility = View.VISIBLE
            (batteryIcon.drawable as ClipDrawable).run {
                // Clip level runs from 0 to 10000
                setLevel((batteryLevel / 100.0 * 10000).toInt())
                applyTint(vehicle.isAvailable, this)
            }
        } ?: run {
            // A null charge hides the icon entirely.
            batteryIcon.visibility = View.GONE
        }
    }
}
