package no.talrebex.bysykkel.stationdetails

import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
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

    val availableCount: Int
        get() = availabilityInfo.count()

    val unavailableCount: Int
        get() = availabilityInfo.unavailableOrBroken

    val isAvailable: Boolean
        get() = availableCount > 0

    @get:PluralsRes
    val pluralRes: Int
        get() = availabilityInfo.actionType.pluralRes

    @DrawableRes
    fun iconRes(): Int = availabilityInfo.iconRes()

    fun category(): VehicleCategory = availabilityInfo.actionType.vehicleCategory ?: VehicleCategory.UNKNOWN
}
