package no.talrebex.bysykkel.start

import android.content.Context
import com.apollographql.apollo.api.Error
import com.apollographql.apollo.exception.ApolloHttpException
import com.google.gson.JsonNull
import io.reactivex.Observable
import no.talrebex.bysykkel.AppTest
import no.talrebex.bysykkel.AppUpgradeSettings
import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.api2.GraphQlApiClient
import no.talrebex.bysykkel.model.AuthVerificationMode
import no.talrebex.bysykkel.model.PhoneVerificationLimitError
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.UipPlatformError.ServerErrorCode
import no.talrebex.bysykkel.pricing.AuthError
import no.talrebex.bysykkel.pricing.AuthErrorHandler
import no.talrebex.bysykkel.pricing.SystemStatus
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.Request
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.util.concurrent.TimeUnit

/** The rules the start and background jobs rest on: error mapping, auth errors, the API's error paths, session loading, sync decisions. */
class StartRulesTest : AppTest() {

    /**
     * The code is typed Any? so the tests can pass a non-text code or none at all; the message and
     * uuid given here are what the toString check below expects.
     */
    private fun platformError(code: Any?) =
        UipPlatformError(Error("Backend says no", emptyList(), mapOf("code" to code, "uuid" to "req-9")))

    /**
     * Values are ignored and only the first error is kept, so a source that only emits values
     * keeps waitFor waiting; the subscription is disposed once the error is returned.
     */
    private fun <T : Any> failure(what: String, source: Observable<T>): Throwable {
        var error: Throwable? = null
        val d = source.subscribe({}, { error = it })
        return waitFor(what) { error }.also { d.dispose() }
    }

    @Test
    fun backendErrorCodesMapToMessages() {
        val docks = platformError("ERR_NO_AVAILABLE_DOCKS")
        assertEquals(ServerErrorCode.ERR_NO_AVAILABLE_DOCKS, docks.serverErrorCode)
        assertEquals("There are no free docks at this station.", docks.getLocalizedErrorDescription(app))
        // The text joins code, message and uuid; an error built from a bare code prints only its
        // code, as the next line shows.
        assertEquals("code=ERR_NO_AVAILABLE_DOCKS, message=Backend says no, uuid=req-9", docks.toString())
        assertEquals("code=ERR_INVALID_TRIP", UipPlatformError(ServerErrorCode.ERR_INVALID_TRIP).toString())
        // A code added on the server later, a code that is no text, or none: the generic message.
        for (code in listOf("ERR_ADDED_LATER", 42, null)) {
            // An unknown name, the number 42 and null all fall back to ERR_GENERIC, so none of
            // them can fail the mapping.
            assertEquals(ServerErrorCode.ERR_GENERIC, platformError(code).serverErrorCode)
            assertEquals("Something went wrong.", platformError(code).getLocalizedErrorDescription(app))
        }
        assertTrue(platformError("ERR_INVALID_AUTH_TOKEN").isAuthError)
        assertTrue(platformError("ERR_MISSING_AUTH_TOKEN").isAuthError)
        assertFalse(platformError("ERR_INVALID_PHONE_NUMBER").isAuthError)
        assertTrue(UipPlatformError(ServerErrorCode.ERR_DOCKGROUP_CLOSED).getLocalizedErrorDescription(app)
            .startsWith("This station is closed. Opening hours: "))
        // The Context and the ResourceProvider forms give the same text for every code.
        val resources = ResourceProvider(app)
        // The code's name is the assertion message, so a mismatch reports which code the two forms
        // disagree on.
        for (code in ServerErrorCode.values()) {
            val error = UipPlatformError(code)
            assertEquals(code.name, error.getLocalizedErrorDescription(app as Context), error.getLocalizedErrorDescription(resources))
        }
    }

    @Test
    fun onlyAuthFailuresReachTheAuthErrorObservers() {
        // A handler made here means seen holds only what this test hands it, in the order it was
        // handed.
        val handler = AuthErrorHandler()
        val seen = mutableListOf<AuthError>()
        handler.authErrors.subscribe { seen += it }
        fun http(code: Int) = ApolloHttpException(Response.Builder().request(Request.Builder().url("http://localhost/").build())
            .protocol(Protocol.HTTP_1_1).code(code).message("HTTP $code").build())

        // Of these seven errors, four are expected through: the two auth-token codes, then HTTP
        // 401 and 403. ERR_GENERIC, HTTP 500 and the IOException give nothing.
        listOf(UipPlatformError(ServerErrorCode.ERR_MISSING_AUTH_TOKEN), UipPlatformError(ServerErrorCode.ERR_INVALID_AUTH_TOKEN),
            UipPlatformError(ServerErrorCode.ERR_GENERIC), http(401), http(403), http(500), IOException("offline"))
            .forEach(handler::handleError)
        assertEquals(listOf(AuthError.MISSING_AUTH_TOKEN, AuthError.INVALID_AUTH_TOKEN, AuthError.HTTP_UNAUTHORISED, AuthError.HTTP_FORBIDDEN), seen)
    }

    @Test
    fun apiFailuresArriveAsPlatformErrors() {
        waitFor("the saved (empty) session to load") { true.takeIf { !SessionState.instance.hasApiToken } }
        // A backend error: its code and message.
        val notLoggedIn = failure("the user fetch to fail", app.bysykkelService.fetchUser()) as UipPlatformError
        assertEquals(ServerErrorCode.ERR_MISSING_AUTH_TOKEN, notLoggedIn.serverErrorCode)
        assertEquals("Not logged in", notLoggedIn.platformMessage)
        // No data where the app needs it.
        synchronized(backend.state) { backend.state.data.add("featureToggles", JsonNull.INSTANCE) }
        // featureToggles was set to JSON null above, so the answer carries no data and the client
        // reports ERR_EMPTY_RESPONSE instead of a value.
        val empty = failure("the flags fetch to fail", app.bysykkelService.getFeatureToggles()) as UipPlatformError
        assertEquals(ServerErrorCode.ERR_EMPTY_RESPONSE, empty.serverErrorCode)
    }

    @Test
    fun phoneVerificationWaitCountsStartedMinutes() {
        // The backend asks to wait 30 s, then 120 s, before the next code: the app says 1, then 2 minutes.
        fun waitAfter(seconds: Int): Int {
            // A rate-limit answer whose only variable part is retryAfterSeconds.
            val body = "{\"data\":{\"requestPhoneVerification\":{\"__typename\":\"PhoneVerificationRateLimit\",\"retryAfterSeconds\":$seconds}}}"
            // The interceptor answers every request itself with HTTP 200 and this body, so no
            // network is used.
            val http = OkHttpClient.Builder().addInterceptor { chain ->
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(body.toResponseBody(null)).build()
            }.build()
            val apollo = com.apollographql.apollo.ApolloClient.builder().serverUrl("http://localhost/").okHttpClient(http).build()
            // Every Analytics call on this proxy does nothing and returns null.
            val analytics = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Analytics::class.java)) { _, _, _ -> null } as Analytics
            val observer = GraphQlApiClient(apollo, analytics).requestPhoneVerification("+47", "91234567", AuthVerificationMode.LOGIN).test()
            // This waits at most five seconds; single() then requires exactly one error.
            observer.awaitTerminalEvent(5, TimeUnit.SECONDS)
            return (observer.errors().single() as PhoneVerificationLimitError).blockedDurationInMinutes
        }
        // 30 s is half a started minute and counts as 1; 120 s is exactly 2.
        assertEquals(1, waitAfter(30))
        assertEquals(2, waitAfter(120))
    }

    @Test
    fun closedStationHoursUseTheSystemsTimeZone() {
        // The session was loaded (empty) before the start sync brought the system's metadata.
        waitFor("the start sync") { SessionState.instance.timezone.takeIf { it.isNotEmpty() } }
        assertEquals("Europe/Oslo", SystemStatus.statusMessage)
    }

    @Test
    fun savedSessionLoadsEvenWhenUnreadable() {
        val store = app.getSharedPreferences("persisted-uip-data-model", Context.MODE_PRIVATE)
        // Truncated JSON under the key the session reads; commit() stores it before initialize
        // reads it.
        store.edit().putString("persisted-uip-data-model", "{\"currentUserApiToken\": [broken").commit()
        var loaded = false
        val session = SessionState()
        // A separate SessionState leaves the app's shared instance untouched; the callback only
        // marks that loading finished.
        session.initialize(app, object : SessionState.DataLoadedCallback { override fun onDataLoaded() { loaded = true } })
        waitFor("the load to finish") { true.takeIf { loaded } }
        assertFalse(session.hasApiToken)
        // The unreadable data yields no token, and the system id still comes out as "trondheim".
        assertEquals("trondheim", session.systemId)
    }

    @Test
    fun syncDecisions() {
        val ops = backend.operations
        waitFor("the start sync") { true.takeIf { ops.containsAll(listOf("SystemMetadata", "RequiredUserInput", "Products", "FeatureToggles")) } }
        // mark is the length of the operations log when a round starts; synced() copies the log
        // and drops everything before mark, leaving only that round's operations.
        var mark = 0
        fun syncAgain() { mark = ops.size; app.stopSync() }
        fun synced() = ops.toList().drop(mark)

        // The configuration asks for a newer app: the upgrade is flagged and nothing else is synced.
        backend.state.configurationValid = false
        syncAgain()
        waitFor("the upgrade flag") { true.takeIf { AppUpgradeSettings.isUpgradeRequired() } }
        // The invalid configuration stops the round after its first fetch.
        assertEquals(listOf("configuration"), synced())

        // Valid again, logged in: the user's data is synced, the suggested stations fail.
        backend.state.configurationValid = true
        logIn()
        // The removed value is kept so the next round can put it back; the SuggestedDockGroups
        // call is still logged though it fails.
        val suggested = synchronized(backend.state) { backend.state.data.remove("suggestedDockGroupIds") }
        syncAgain()
        waitFor("the user's data") { true.takeIf { synced().containsAll(listOf("UserAccount", "SuggestedDockGroups", "IntercomSettings")) } }
        assertFalse(AppUpgradeSettings.isUpgradeRequired())

        // The next round tries the failed sync again and fetches nothing that synced before.
        synchronized(backend.state) { backend.state.data.add("suggestedDockGroupIds", suggested) }
        syncAgain()
        waitFor("the suggested stations again") { true.takeIf { "SuggestedDockGroups" in synced() } }
        val again = synced()
        // The retry round must contain none of the operations that succeeded before; the round's
        // list is the failure message.
        assertTrue(again.toString(), listOf("UserAccount", "Products", "SystemMetadata", "Stations", "FeatureToggles").none { it in again })
    }
}
