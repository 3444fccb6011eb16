/*
 * Converts the trip history query result into one item per past trip, keeping the order in which
 * the query lists them.
 */
package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.TripHistoryQuery

/** A past trip: when it ran, how long it lasted and between which stations. */
data class TripHistoryItem(
    val id: String,
    val durationSec: Long? = null,
    val startedAt: Date?,
    val endedAt: Date?,
    val startStationName: String?,
    val endStationName: String?
) {

    companion object {

        /**
         * Duration is widened to Long only when present; a station name is null when its dock or
         * dock group is missing, so a trip with a null endDock gets a null endStationName.
         */
        fun from(data: TripHistoryQuery.Data): List<TripHistoryItem> = data.tripHistory.map { trip ->
            TripHistoryItem(
                id = trip.id,
                durationSec = trip.duration?.toLong(),
                startedAt = trip.startedAt,
                endedAt = trip.endedAt,
                startStationName = trip.startDock?.dockGroup?.title,
                endStationName = trip.endDock?.dockGroup?.title
            )
        }
    }
}
