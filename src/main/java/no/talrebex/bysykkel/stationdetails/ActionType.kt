package no.talrebex.bysykkel.stationdetails

import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.trondheim.R

/**
 * What a station row offers: a vehicle category to take, or a kind of place to park. Each has its
 * icon and the plural of its noun ("4 bikes", "3 docks").
 */
enum class ActionType(
    val vehicleCategory: VehicleCategory?,
    @DrawableRes val iconRes: Int,
    @PluralsRes val pluralRes: Int
) {
    BIKE(VehicleCategory.BIKE, R.drawable.ic_bike, R.plurals.bikes),
    EBIKE(VehicleCategory.EBIKE, R.drawable.ic_bike, R.plurals.ebikes),
    SCOOTER(VehicleCategory.SCOOTER, R.drawable.ic_scooter, R.plurals.scooters),
    EBIKE_WITH_CHILDSEAT(VehicleCategory.EBIKE_WITH_CHILDSEAT, R.drawable.ic_bike, R.plurals.ebikes_with_childseat),
    OTHER_VEHICLE(VehicleCategory.UNKNOWN, R.drawable.vehicle_icon, R.plurals.vehicles),
    PHYSICAL_PARKING(null, R.drawable.ic_physical_parking, R.plurals.docks),
    VIRTUAL_PARKING(null, R.drawable.ic_virtual_parking, R.plurals.parking_spots);

    companion object {
        fun fromVehicleCategory(category: VehicleCategory): ActionType =
            values().firstOrNull { it.vehicleCategory == category } ?: OTHER_VEHICLE
    }
}
