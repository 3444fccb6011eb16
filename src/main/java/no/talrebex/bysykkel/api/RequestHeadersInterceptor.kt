/*
 * OkHttp interceptor that adds client identification, system, locale and, when a session token
 * exists, a bearer Authorization header to every request before passing it down the chain.
 */
package no.talrebex.bysykkel.api

import android.os.Build
import okhttp3.Response
import okhttp3.Interceptor
import java.util.Locale
import no.talrebex.bysykkel.SessionState

class RequestHeadersInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Headers are appended rather than replaced; locale and Accept-Language both carry the
        // default locale's language code, e.g. en.
        val builder = chain.request().newBuilder()
                .addHeader("User-Agent", buildUserAgent())
                .addHeader("systemId", SessionState.instance.systemId)
                .addHeader("locale", Locale.getDefault().language)
                .addHeader("Accept-Language", Locale.getDefault().language)
                .addHeader("apollographql-client-name", "bikesharing-multicity-android")
                .addHeader("apollographql-client-version", "6.4.0-trondheim")

        val session = SessionState.instance
        // SessionState is read on every request, so a token set later applies to the next call
        // without rebuilding the client.
        if (session.hasApiToken()) {
            builder.addHeader("Authorization", "Bearer " + session.apiToken)
        }
        return chain.proceed(builder.build())
    }

    private fun buildUserAgent(): String {
        val device = Build.MANUFACTURER + " " + Build.MODEL
        return "Acme Citybike com.example.citybike.trondheim/6.4.0-trondheim-256400 (" + device + "; SDK level " + Build.VERSION.SDK_INT + ")"
    }

    companion object
}
