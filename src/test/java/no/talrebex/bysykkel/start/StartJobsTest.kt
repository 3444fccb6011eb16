package no.talrebex.bysykkel.start

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import io.reactivex.Observable
import no.talrebex.bysykkel.AppTest
import no.talrebex.bysykkel.AppUpgradeSettings
import no.talrebex.bysykkel.BikeSharingFirebaseMessagingService
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.pricing.SystemStatus
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.main.MainActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import no.talrebex.bysykkel.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The app's start and its background jobs (J1-J3, J67, J68, J72-J74), against the backend stand-in. */
class StartJobsTest : AppTest() {

    private fun seedUser(): JsonObject = backend.state.data.getAsJsonArray("users")[0].asJsonObject

    private fun <T : Any> first(what: String, source: Observable<T>): T {
        var value: T? = null
        val d = source.subscribe({ value = it }, { throw it })
        return waitFor(what) { value }.also { d.dispose() }
    }

    /** The session an earlier test of this process left behind is gone once the app has loaded its own. */
    private fun awaitLoggedOutSession() = waitFor("the saved session to load") { true.takeIf { SessionState.instance.currentUser == null } }

    private fun stationsOnMap(activity: Activity): Int? {
        fun find(v: View): MapView? = v as? MapView
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)?.mapboxMap?.annotationManagers
            ?.filterIsInstance<SymbolManager>()?.sumOf { it.annotationList.size }
    }

    @Test
    fun j1_startsWithTheSavedUserTokenAndTrip() {
        logIn()
        SessionState.instance.setCurrentTrip(first("a trip", app.bysykkelService.getTrip("trip-2")))

        // The session saves on its own thread. Waited for without running the main looper: screens
        // that earlier tests left open would end this (completed) trip there.
        val saved = app.getSharedPreferences("persisted-uip-data-model", Context.MODE_PRIVATE)
        val end = System.currentTimeMillis() + 5_000
        while (saved.getString("persisted-uip-data-model", null)?.contains("trip-2") != true) {
            check(System.currentTimeMillis() < end) { "The trip was not saved" }
            Thread.sleep(20)
        }

        // The app starts again: App.onCreate's session state loads what this run saved.
        val restarted = SessionState()
        restarted.initialize(app, object : SessionState.DataLoadedCallback { override fun onDataLoaded() {} })
        restarted.dataLoadedLatch.await()
        assertEquals("u-1", restarted.currentUser?.id)
        assertEquals("Kari Nordmann", restarted.currentUser?.name)
        assertEquals(SessionState.instance.apiToken, restarted.apiToken)
        assertTrue(restarted.hasApiToken)
        assertEquals("trip-2", restarted.currentTrip?.id)

        // Still logged in, the launcher goes straight to the map; the trip notification channels exist.
        follow(launch().get(), MainActivity::class.java)
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals("trondheim-trip", notifications.getNotificationChannel("trondheim-trip-ongoing")?.group)
        assertNotNull(notifications.getNotificationChannel("trondheim-trip-important"))
    }

    @Test
    fun j2_firstScreenIsLoginOrMap() {
        awaitLoggedOutSession()
        val welcome = follow(launch().get(), OnboardingActivity::class.java).get()
        assertTrue("Get started" in visibleTexts(welcome.root()))

        logIn()
        follow(launch().get(), MainActivity::class.java)
    }

    @Test
    fun firstScreenFollowsTheAccountState() {
        waitFor("the system's required input") { true.takeIf { "RequiredUserInput" in backend.operations && SystemStatus.refreshing.get() } }
        fun firstScreenShows(text: String, change: JsonObject.() -> Unit) {
            synchronized(backend.state) { seedUser().change() }
            logIn()
            val onboarding = follow(launch().get(), OnboardingActivity::class.java).get()
            waitFor("\"$text\" on the first screen") { true.takeIf { text in visibleTexts(onboarding.root()) } }
        }
        // Terms never accepted: the terms, as for a new user.
        firstScreenShows("Terms of use") { addProperty("agreedToTerms", false) }
        // Terms accepted, but the email the system requires is missing: the profile step.
        firstScreenShows("We use your email to send you receipts.") { addProperty("agreedToTerms", true); add("email", JsonNull.INSTANCE) }
        // A deletion request wins over the rest: the deactivated account.
        firstScreenShows("Account suspended") {
            add("deletionRequest", JsonObject().apply { addProperty("__typename", "UserDeletionRequest"); addProperty("requestedAt", "2026-11-01T10:00:00.000Z") })
        }
    }

    @Test
    fun j3_linkOpensStationTripHistoryOrProfile() {
        logIn()
        fun open(link: String): MainActivity {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
            // The system hands the link to the activity whose intent filter takes it.
            val target = app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name
            assertEquals(SplashActivity::class.java.name, target)
            return follow(Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get(), MainActivity::class.java).get()
        }

        val station = open("trondheimbysykkel://station/dg-solsiden")
        waitFor("the linked station's details") { visibleTexts(station.root()).takeIf { "Solsiden" in it && "Beddingen" in it } }

        val trips = follow(open("trondheimbysykkel://trips"), ProfileActivity::class.java).get()
        assertEquals("TripHistory", trips.intent.getStringExtra(ProfileActivity.EXTRA_PROFILE_SUBSCREEN))
        waitFor("the trip history") { trips.supportFragmentManager.findFragmentByTag(ProfileActivity.TRIP_HISTORY_FRAGMENT_TAG) }

        val profile = follow(open("trondheimbysykkel://profile"), ProfileActivity::class.java).get()
        assertNull(profile.intent.getStringExtra(ProfileActivity.EXTRA_PROFILE_SUBSCREEN))
    }

    @Test
    fun j67_stationsSyncedAtStartAndAfterLogin() {
        awaitLoggedOutSession()
        // At start: the map a visitor opens from the welcome screen shows the backend's five stations.
        val onboarding = follow(launch().get(), OnboardingActivity::class.java).get()
        onboarding.findViewById<View>(R.id.btn_show_map_preview).performClick()
        waitFor("the stations on the preview map") { stationsOnMap(onboarding)?.takeIf { it == 5 } }

        // Kari logs in and out (logging out resets the sync); a station opens; she logs in again and
        // the code screen has the app sync (App.triggerSync): the map shows the new station too.
        logIn()
        app.logout()
        waitFor("the logout") { true.takeIf { !SessionState.instance.hasApiToken } }
        synchronized(backend.state) {
            val station = backend.state.data.getAsJsonArray("dockGroups")[0].deepCopy().asJsonObject
            station.addProperty("id", "dg-new")
            station.getAsJsonObject("coord").addProperty("lat", 63.425)
            backend.state.data.getAsJsonArray("dockGroups").add(station)
        }
        logIn()
        app.triggerSync()
        val main = follow(launch().get(), MainActivity::class.java).get()
        waitFor("six stations on the map") { stationsOnMap(main)?.takeIf { it == 6 } }
    }

    @Test
    fun j68_fullDataSync() {
        // At start (logged out): configuration, system info, stations, products and flags.
        waitFor("the start sync") {
            true.takeIf { backend.operations.containsAll(listOf("configuration", "SystemMetadata", "RequiredUserInput", "Stations", "Products", "FeatureToggles")) }
        }
        val session = SessionState.instance
        waitFor("the synced data") {
            session.purchasableProducts.takeIf { it.isNotEmpty() && session.cityName == "Trondheim" && session.featureToggles.pauseTripEnabled }
        }
        assertFalse(AppUpgradeSettings.isUpgradeRequired())
        assertFalse("user data synced while logged out", "UserAccount" in backend.operations)

        // Logged in, the sync the app starts (App.stopSync) also brings the user and the suggested stations.
        logIn()
        synchronized(backend.state) { seedUser().addProperty("name", "Kari Nordmann-Berg") }
        app.stopSync()
        waitFor("the synced user") { session.currentUser?.name?.takeIf { it == "Kari Nordmann-Berg" } }
        waitFor("the suggested stations") { true.takeIf { "SuggestedDockGroups" in backend.operations } }
    }

    @Test
    fun j72_chatPushesGoToTheChatOthersAreIgnored() {
        logIn()
        // FCM delivers to the service the manifest registers for its messaging event.
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        assertEquals(BikeSharingFirebaseMessagingService::class.java.name, app.packageManager.resolveService(event, 0)?.serviceInfo?.name)
        val service = Robolectric.buildService(BikeSharingFirebaseMessagingService::class.java).create().get()

        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf("receiver" to "intercom_sdk", "conversation_part_body" to "Hei!")).build())
        assertEquals("Hei!", service.intercomPushClient.lastPush?.get("conversation_part_body"))
        service.onMessageReceived(RemoteMessage.Builder("app@fcm").setData(mapOf("type" to "broadcast", "body" to "News")).build())
        assertEquals("Hei!", service.intercomPushClient.lastPush?.get("conversation_part_body"))
    }

    @Test
    fun j73_newPushTokenGoesToBackendAndChat() {
        logIn()
        val service = Robolectric.buildService(BikeSharingFirebaseMessagingService::class.java).create().get()
        service.onNewToken("fcm-token-2")
        val token = waitFor("the token in the backend") { synchronized(backend.state) { seedUser().get("fcmToken").takeUnless { it.isJsonNull }?.asString } }
        assertEquals("fcm-token-2", token)
        assertEquals("fcm-token-2", service.intercomPushClient.token)
    }

    @Test
    fun j74_loggedOutWhenTheBackendRejectsTheLogin() {
        logIn()
        val controller = follow(launch().get(), MainActivity::class.java)
        val main = controller.get()
        // The operator removes the account: the backend no longer knows the app's token.
        synchronized(backend.state) { backend.state.data.getAsJsonArray("users").remove(0) }

        // The app returns to the foreground: the map fetches the user and is rejected.
        controller.pause().stop().restart().resume()
        val welcome = follow(main, OnboardingActivity::class.java).get()
        waitFor("the session to be cleared") { true.takeIf { SessionState.instance.currentUser == null } }
        assertFalse(SessionState.instance.hasApiToken)
        assertNull(SessionState.instance.currentTrip)
        assertTrue("Get started" in visibleTexts(welcome.root()))
        assertFalse(app.sharedPreferences.getBoolean("KEY_FCM_TOKEN_UPDATED_IN_CORE", false))
    }
}
