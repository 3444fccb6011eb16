package no.talrebex.bysykkel.messages.customtabs

import android.content.Context
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import no.talrebex.bysykkel.trondheim.R

/** Builds the Custom Tabs intent used for every web page the app opens, in the app's colour. */
object CustomTabsClientProvider {

    fun provide(context: Context): CustomTabsIntent {
        val colors = CustomTabColorSchemeParams.Builder()
            .setToolbarColor(ContextCompat.getColor(context, R.color.darkprimary))
            .build()
        return CustomTabsIntent.Builder()
            .setDefaultColorSchemeParams(colors)
            .setShowTitle(true)
            .build()
    }
}
