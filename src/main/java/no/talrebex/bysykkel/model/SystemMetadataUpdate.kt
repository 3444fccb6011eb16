/*
 * Maps the metadata query that can change during the day into plain model values: opening-hours
 * state, closed reason and working hours.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.SystemMetadataUpdateQuery

/** The parts of the system metadata that change during the day. */
data class SystemMetadataUpdate(
    val insideOpeningHours: Boolean,
    val closedReason: String?,
    val workingHours: WorkingHours?
) {

    companion object {

        /**
         * Working hours stay null when the update has none; otherwise both dates are copied into
         * WorkingHours, and either date may itself be null.
         */
        fun from(update: SystemMetadataUpdateQuery.SystemMetadataUpdate): SystemMetadataUpdate =
            SystemMetadataUpdate(
                update.insideOpeningHours,
                update.closedReason,
                update.workingHours?.let { WorkingHours(it.startDate, it.endDate) }
            )
    }
}
