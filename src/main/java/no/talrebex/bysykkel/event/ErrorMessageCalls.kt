package no.talrebex.bysykkel.event

import android.content.Context
import androidx.annotation.StringRes
import no.talrebex.bysykkel.ResourceProvider

/** [Throwable.getErrorMessage] in the plain-call form some screens use; a null error gets the fallback. */
fun getErrorMessage(error: Throwable?, context: Context, @StringRes fallbackResId: Int): String =
    error?.getErrorMessage(context, fallbackResId) ?: context.getString(fallbackResId)

/** [Throwable.getErrorMessageFromResources] in the plain-call form. */
fun getErrorMessageFromResources(
    error: Throwable,
    resourcesProvider: ResourceProvider,
    @StringRes fallbackResId: Int
): String = error.getErrorMessageFromResources(resourcesProvider, fallbackResId)
