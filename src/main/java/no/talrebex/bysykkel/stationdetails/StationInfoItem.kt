package no.talrebex.bysykkel.stationdetails

import no.talrebex.bysykkel.model.VehicleCategory

/**
 * A vehicle-category row the user can pick in the station details: its availability, and as
 * [description] what riding that category costs with the user's subscription.
 */
class StationInfoItem(
    val availabilityInfo: AvailabilityInfo,
    costText: String
) {
    val description: String = costText

    val isAvailable: Boolean
        get() = availabilityInfo.count() > 0

    fun category(): VehicleCategory = availabilityInfo.actionType.vehicleCategory ?: VehicleCategory.UNKNOWN
}
