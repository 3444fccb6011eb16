package no.talrebex.bysykkel.api

import android.os.Build
import i.d0
import i.w
import java.util.Locale
import no.talrebex.bysykkel.SessionState

class RequestHeadersInterceptor : w {
    override fun intercept(chain: w.a): d0 {
        // Both locale entries carry only the language code, so region variants of one language
        // send the same value.
        val builder = chain.request().i()
                .a("User-Agent", buildUserAgent())
                .a("systemId", SessionState.instance.systemId)
                .a("locale", Locale.getDefault().language)
                .a("Accept-Language", Locale.getDefault().language)
                .a("apollographql-client-name", "bikesharing-multicity-android")
                .a("apollographql-client-version", "6.4.0-trondheim")

        val session = SessionState.instance
        // The Bearer authorization entry is added only when the session holds an API token;
        // otherwise the request goes out without it.
        if (session.hasApiToken()) {
            builder.a("Authorization", "Bearer " + session.apiToken)
        }
        return chain.a(builder.b())
    }

    private fun buildUserAgent(): String {
        // Manufacturer and model are joined with one space.
        val device = Build.MANUFACTURER + " " + Build.MODEL
        return "Acme Citybike com.example.citybike.trondheim/6.4.0-trondheim-256400 (" + device + "; SDK level " + Build.VERSION.SDK_INT + ")"
    }

    companion object
}
