package no.talrebex.bysykkel

import android.content.Intent
import android.net.Uri

/**
 * Where a deep link asks the main screen to go. The link's first segment (the host of a custom
 * scheme link, or the first path segment of a web link) names the screen:
 * - "station"/"stations" with an id after it: that station on the map; without an id: the map,
 * - "map": the map,
 * - "trips"/"trip-history": the trip history,
 * - "profile"/"account": the profile.
 * Anything else, or no link, gives a request with no destination.
 */
class NavigationRequest(val destination: Screen?, val stationId: String = "") {

    enum class Screen {
        STATION_MAP,
        SINGLE_STATION_DETAIL,
        TRIP_HISTORY,
        PROFILE
    }

    companion object {
        const val DEEPLINK_INTENT_KEY = "DEEPLINK_INTENT_KEY"

        /**
         * Reads the link SplashActivity put on the intent and removes it, so the request is handled
         * once and not again on each later resume of the same activity.
         */
        fun fromIntent(intent: Intent?): NavigationRequest {
            val deeplink = intent?.getStringExtra(DEEPLINK_INTENT_KEY)
                ?: return NavigationRequest(null)
            intent.removeExtra(DEEPLINK_INTENT_KEY)
            return fromDeeplink(Uri.parse(deeplink))
        }

        fun fromDeeplink(uri: Uri): NavigationRequest {
            val segments = listOfNotNull(
                uri.host.takeUnless { uri.scheme == "http" || uri.scheme == "https" }
            ) + uri.pathSegments
            val first = segments.firstOrNull()?.lowercase()
            val second = segments.getOrNull(1)
            return when (first) {
                "station", "stations" ->
                    if (second.isNullOrEmpty()) NavigationRequest(Screen.STATION_MAP)
                    else NavigationRequest(Screen.SINGLE_STATION_DETAIL, second)
                "map" -> NavigationRequest(Screen.STATION_MAP)
                "trips", "trip-history" -> NavigationRequest(Screen.TRIP_HISTORY)
                "profile", "account" -> NavigationRequest(Screen.PROFILE)
                else -> NavigationRequest(null)
            }
        }
    }
}
