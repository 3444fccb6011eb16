/*
 * Carries the fields of a running trip as nullable values, so a field the query left out stays
 * null instead of turning into a default.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.PartialTripQuery

/**
 * The part of a running trip that changes while it runs, fetched instead of the full trip and
 * merged into it (Trip.updateTripFromPartial).
 */
data class PartialTrip(
    val id: String,
    val tripStatus: Trip.TripStatus?,
    val durationInSeconds: Long?,
    val vehicleBatteryCharge: Int?,
    val partialRentalDetails: PartialRentalDetails
) {

    /**
     * Rental figures come from rentalDetails, and the metered duration there is kept separate from
     * the trip-level durationInSeconds.
     */
    data class PartialRentalDetails(
        val meteredDurationInSeconds: Long?,
        val cost: Double?,
        val extraTimePeriodCount: Int?
    )

    companion object {

        /**
         * Both durations are converted with toLong, and the status goes through
         * Trip.TripStatus.fromRemote. A missing vehicle leaves the battery charge null, and a
         * missing rentalDetails leaves the metered duration, cost and extra-time count all null.
         */
        fun fromRemote(partialTrip: PartialTripQuery.PartialTrip): PartialTrip = PartialTrip(
            id = partialTrip.id,
            tripStatus = Trip.TripStatus.fromRemote(partialTrip.userVehicleState),
            durationInSeconds = partialTrip.duration?.toLong(),
            vehicleBatteryCharge = partialTrip.vehicle?.batteryCharge,
            partialRentalDetails = PartialRentalDetails(
                partialTrip.rentalDetails?.duration?.toLong(),
                partialTrip.rentalDetails?.totalCostIncurred,
                partialTrip.rentalDetails?.tripAdditionalMinutesPeriodCount
            )
        )
    }
}
