/*
 * Turns any Throwable into a user-facing message. A UipPlatformError's localized description is
 * used when it is non-empty; otherwise the given fallback string resource is used, which defaults
 * to a generic error. One variant reads strings from a Context and the other from a
 * ResourceProvider.
 */
package no.talrebex.bysykkel.event

import android.content.Context
import androidx.annotation.StringRes
import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.trondheim.R

fun Throwable.getErrorMessage(
    context: Context,
    @StringRes fallbackResId: Int = R.string.something_went_wrong
): String {
    if (this is UipPlatformError) {
        val localized = getLocalizedErrorDescription(context)
        if (localized.isNotEmpty()) return localized
    }
    return context.getString(fallbackResId)
}

fun Throwable.getErrorMessageFromResources(
    resourcesProvider: ResourceProvider,
    @StringRes fallbackResId: Int = R.string.something_went_wrong
): String {
    if (this is UipPlatformError) {
        val localized = getLocalizedErrorDescription(resourcesProvider)
        if (localized.isNotEmpty()) return localized
    }
    return resourcesProvider.getString(fallbackResId)
}
