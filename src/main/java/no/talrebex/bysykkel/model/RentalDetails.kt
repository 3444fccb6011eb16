package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragment.RentalDetailsFields

/**
 * The running cost and metered time of a trip, and how many extra-time periods it has used out of
 * the maximum the system allows.
 */
class RentalDetails {
    var durationInSeconds: Long? = null
    var cost: Double? = null
    var extraTimePeriodCount: Int? = null
    var extraTimeEnabled: Boolean? = null
    var maxExtraTimePeriodCount: Int? = null

    companion object {

        fun from(rentalDetails: RentalDetailsFields?): RentalDetails? = rentalDetails?.let { remote ->
            RentalDetails().apply {
                durationInSeconds = remote.duration?.toLong()
                cost = remote.totalCostIncurred
                extraTimePeriodCount = remote.tripAdditionalMinutesPeriodCount
                extraTimeEnabled = remote.tripAdditionalMinutesSettings?.enabled
                maxExtraTimePeriodCount = remote.tripAdditionalMinutesSettings?.maxTripAdditionaMinutesPeriodCount
            }
        }
    }
}
