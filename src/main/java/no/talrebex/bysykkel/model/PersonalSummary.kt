/*
 * Builds the user's riding totals from the personal summary query result, field by field, through
 * from.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.PersonalSummaryQuery

/** The user's riding totals; missing values are 0. */
data class PersonalSummary(
    val numberOfTrips: Int,
    val totalDuration: Int,
    val totalDistance: Int
) {

    companion object {

        /**
         * Fields map in order: trips, duration, distance.
         */
        fun from(summary: PersonalSummaryQuery.PersonalSummary): PersonalSummary = PersonalSummary(
            summary.numberOfTrips ?: 0,
            summary.totalDuration ?: 0,
            summary.totalDistance ?: 0
        )
    }
}
