package no.talrebex.bysykkel.event

import java.util.Locale

/**
 * Formats a distance in whole metres: below one kilometre as metres ("850 m"), from one kilometre
 * on as kilometres with one decimal ("1.2 km").
 */
object DistanceFormatter {

    fun formatDistance(meters: Int): String =
        if (meters < 1000) {
            "$meters m"
        } else {
            String.format(Locale.getDefault(), "%.1f km", meters / 1000.0)
        }
}
