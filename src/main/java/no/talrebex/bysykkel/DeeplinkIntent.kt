package no.talrebex.bysykkel

import android.content.Intent

/**
 * A link that opened the app (an ACTION_VIEW intent with a URI). [deeplink] is the URI as text; the
 * main screen reads it back with [NavigationRequest.fromIntent].
 */
data class DeeplinkIntent(val deeplink: String) {

    companion object {
        /** Null when the intent is no VIEW intent or carries no URI. */
        fun fromIntent(intent: Intent?): DeeplinkIntent? {
            if (intent?.action != Intent.ACTION_VIEW) {
                return null
            }
            return intent.data?.let { DeeplinkIntent(it.toString()) }
        }
    }
}
