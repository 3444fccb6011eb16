package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.RequestTripAdditionalMinutesMutation

/**
 * Extra minutes granted at a full station, counted from createdAt. It is kept in the session
 * across restarts, so it has a no-argument constructor for Gson.
 */
data class ExtraTime(
    val durationInMinutes: Int = 0,
    val createdAt: Date = Date()
) {

    companion object {

        fun fromRemote(extraTime: RequestTripAdditionalMinutesMutation.AsTripAdditionalMinutes): ExtraTime =
            ExtraTime(extraTime.value, extraTime.createdAt)
    }
}
