/*
 * Sets up the process on cold start: it installs a global RxJava error handler, starts the
 * support, crash, logging and map libraries, creates notification channels, posts a deferred load
 * of the bundled country list, and seeds the connectivity state. It then links session loading and
 * the observed superpowers flag to the injected SyncCoordinator, so that station data is fetched
 * again whenever either one changes. logout stops the trip, analytics and push registration. It
 * clears the local session only after the backend push-token request finishes, whether that
 * request succeeds or fails.
 */
package no.talrebex.bysykkel

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.mapbox.mapboxsdk.Mapbox

import io.intercom.android.sdk.Intercom
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

import javax.inject.Inject

import no.talrebex.bysykkel.messages.ForegroundTracker
import no.talrebex.bysykkel.model.CountriesDataset
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.pricing.UserStatus
import no.talrebex.bysykkel.trondheim.R

open class App : HiltApp() {
    @Inject
    lateinit var synchroniser: SyncCoordinator

    @Inject
    lateinit var bysykkelService: TripRepository

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Assigned once in onCreate, to the superpowers subscription.
     */
    private var eventSubscription: Disposable? = null

    /**
     * Native method bound to the library loaded in the companion init block. The check at
     * initThirdParties expects exactly two entries and passes them in order to
     * Intercom.initialize.
     */
    private external fun getIntercomCredentials(isStaging: Boolean) : Array<String>

    companion object {
        init {
            // Runs when the class is first initialized, before any instance exists, so the native
            // getIntercomCredentials is bound before onCreate calls it.
            System.loadLibrary("us")
        }
    }

    override fun onCreate() {
        super.onCreate()

        initNoOp()
        // Installed before any third-party setup, so errors from Rx chains started during
        // initialization reach handleUndeliverableError and not RxJava's default handler.
        setRxErrorHandler()
        initThirdParties()
        createNotificationChannels()
        scheduleCountryLoad()
        initMapbox()

        // One synchronous check gives the flag a starting value before any callback can arrive.
        ConnectivityState.setConnected(isNetworkAvailable(), "App init")
        // Later changes come from the system's network callbacks.
        NetworkStateCallback.register(this)
        
        initAnalytics()
        // Every started screen counts as entering the foreground, every stopped one as leaving it.
        registerActivityLifecycleCallbacks(ForegroundActivityCallbacks(this))

        // When session data has loaded, the kill-switch config is requested and the device-logging
        // user id is refreshed from the current user, or cleared if there is none.
        SessionState.instance.initialize(this, object: SessionState.DataLoadedCallback {
            override fun onDataLoaded() {
                stopSync()
                refreshUserId()
            }
        })

        // Every value emitted, true or false, resets station sync and starts it again.
        eventSubscription = UserStatus
                .hasSuperpowers
                .subscribe(this::onSyncRequested, this::onSuperpowersError)

        timber.log.Timber.d("Successful cold app start")
    }

    /**
     * Returns true only while ForegroundTracker reports the app as being in the background.
     */
    fun isTrackingAllowed(): Boolean {
        return ForegroundTracker.isInBackground()
    }

    /**
     * On API 23 and newer, the active network must have both the INTERNET and VALIDATED
     * capabilities, so a captive portal without validation counts as offline. Older releases only
     * check isConnected. When there is no active network the value is null, which yields false.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork).also {
                if (it!= null && it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                        it.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
                    return true
            }
        } else {
            connectivityManager.activeNetworkInfo.also {
                if (it != null && it.isConnected)
                    return true
            }
        }
        return false
    }

    /**
     * Sync state, the trip service, the trip, analytics and push are torn down in that order. The
     * session itself is cleared later, by the push-token callbacks.
     */
    fun logout() {
        timber.log.Timber.d("Logout invoked")
        synchroniser.reset()
        TripForegroundService.requestStop(applicationContext)
        SessionState.instance.clearTrip()
        AnalyticsHelper.logout()
        unsubscribeFromPush()
    }

    fun triggerSync() {
        synchroniser.syncAllStations()
    }

    fun setUserId(userId: String) {
        // An empty id, as passed by clearSession or when no user is signed in, is stored as "-".
        com.bugfender.sdk.Bugfender.setDeviceString("UserID", if (userId.isNotEmpty()) userId else "-")
    }

    fun startTracking() {
        ForegroundTracker.onForegroundEntered()
    }

    fun stopTracking() {
        ForegroundTracker.onForegroundLeft()
    }

    /**
     * Only asks the coordinator for the kill-switch configuration. It is called from the
     * session-loaded callback.
     */
    fun stopSync() {
        synchroniser.fetchKillSwitchConfig()
    }

    private fun initNoOp() {
    }

    private fun initMapbox() {
        Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN")
    }

    @SuppressLint("CheckResult")
    private fun unsubscribeFromPush() {
        // The broadcast unsubscribe and the token clear run independently. Only the token
        // request's outcome goes on to clear the session.
        PushNotificationManager.unsubscribeFromBroadcast()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFcmUnsubscribed, this::onFcmUnsubscribeError)

        val emptyToken = ""
        // An empty token is sent to the backend. Both the success and the error handler call
        // clearSession, so local logout completes even when the request fails.
        bysykkelService.updatePushToken(emptyToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onFcmTokenCleared, { error -> onFcmTokenClearError(error) })
    }

    /**
     * Clears the session, the per-user sync state and the logged user id. It runs only from the
     * push-token callbacks.
     */
    private fun clearSession() {
        SessionState.instance.logout()
        synchroniser.resetCurrentUserSync()
        setUserId("")
    }

    private fun onSyncRequested(hasSuperpowers: Boolean) {
        // Superusers also get the hidden stations, so a change of superpowers needs the station
        // list fetched again even when it is already synced.
        synchroniser.resetAllStationsSync()
        synchroniser.syncAllStations()
    }

    private fun refreshUserId() {
        setUserId(SessionState.instance.currentUser?.id ?: "")
    }

    private fun scheduleCountryLoad() {
        // Posting to the main looper defers the asset read and the JSON parse until after onCreate
        // returns. The work still runs on the main thread.
        Handler(Looper.getMainLooper()).post { loadCountries() }
    }

    private fun initAnalytics() {
        AnalyticsHelper.init(this)
    }

    private fun initTelemetry() {
        com.bugfender.sdk.Bugfender.init(this, "YOUR_APP_KEY", false)
        com.bugfender.sdk.Bugfender.setDeviceString("Version", "6.4.0-trondheim-256400")
        timber.log.Timber.plant(LogTree())
    }

    private fun initThirdParties() {
        // staging credentials only outside production
        val intercomCredentials = getIntercomCredentials("production" != "production")
        // Any array size other than 2, or a null or empty first entry, logs an error and skips
        // Intercom completely.
        if (intercomCredentials.size == 2) {
            if (intercomCredentials[0].isNullOrEmpty())
                timber.log.Timber.e("Could not initialize Intercom")
            else
                Intercom.initialize(this, intercomCredentials[0], intercomCredentials[1])
        } else {
            timber.log.Timber.e("Could not initialize Intercom")
        }
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        // The Intercom errors logged above run before LogTree is planted here.
        initTelemetry()
        bysykkelService.subscribeToMetadataUpdates()
    }

    private fun createNotificationChannels() {
        // Channels exist only from API 26 on. The group is created first so that both channels can
        // name its id in createChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            createChannelGroup(notificationManager)

            createOngoingChannel(notificationManager)
            createImportantChannel(notificationManager)
        }
    }

    private fun loadCountries() {
        try {
            val inputStream = assets.open("data/countries.json")
            val inputStreamReader = InputStreamReader(inputStream, StandardCharsets.UTF_8)
            // use closes the reader and its stream even if parsing throws. Any failure, such as a
            // missing asset or malformed JSON, is only logged and leaves the countries unset.
            val jsonReader = inputStreamReader.use {
                Gson()
                        .fromJson(it, CountriesDataset::class.java)
            }

            SessionState.instance.setCountries(jsonReader.countries)
        } catch (e: Throwable) {
            timber.log.Timber.e(e, "Unable to load country list")
        }
    }

    private fun setRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(this::handleUndeliverableError)
    }

    /**
     * Unwraps UndeliverableException to its cause and then sorts the result. I/O and interrupt
     * errors are dropped silently. NullPointerException, IllegalArgumentException and
     * IllegalStateException go to the thread's uncaught handler, which normally ends the process.
     * Anything else is only logged. Example: an UndeliverableException wrapping a
     * SocketTimeoutException has an IOException as its cause, so the method returns.
     */
    private fun handleUndeliverableError(e: Throwable) {
        val toProcess: Throwable = when (e) {
            is UndeliverableException -> {
                e.cause!!
            }
            else -> {
                e
            }
        }
        when (toProcess) {
            is IOException -> {
                return
            }
            is InterruptedException -> {
                return
            }
            is NullPointerException, is IllegalArgumentException -> {
                Thread.currentThread().also {
                    it.uncaughtExceptionHandler?.uncaughtException(it, toProcess)
                }
            }
            is IllegalStateException -> {
                Thread.currentThread().also {
                    it.uncaughtExceptionHandler?.uncaughtException(it, toProcess)
                }
            }
            else -> {
                timber.log.Timber.w(toProcess, "Undeliverable exception received, not sure what to do")
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun createOngoingChannel(manager: NotificationManager) {
        // Low importance, so ongoing-trip notifications appear without sound.
        createChannel(manager,
                R.string.notification_channel_trip_ongoing,
                NotificationManager.IMPORTANCE_LOW,
                "trondheim-trip-ongoing")
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun createImportantChannel(manager: NotificationManager) {
        // Default importance, so these notifications make a sound.
        createChannel(manager,
                R.string.notification_channel_trip_important,
                NotificationManager.IMPORTANCE_DEFAULT,
                "trondheim-trip-important")
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannelGroup(notificationManager: NotificationManager) {
        val groupId = "trondheim-trip"
        val name = getString(R.string.notification_channel_group_name_trip)

        val channelGroup = NotificationChannelGroup(groupId, name)
        notificationManager.createNotificationChannelGroup(channelGroup)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannel(notificationManager: NotificationManager,
                              nameResId: Int, importance: Int,
                              channelId: String) {
        val channelName = getString(nameResId)
        val channelDescription = getString(R.string.app_name)

        // Every channel uses the app name as its description and joins the group created in
        // createChannelGroup. Re-creating an existing id updates its name and description but not
        // its importance.
        val channel = NotificationChannel(channelId, channelName, importance)
                .apply {
                    description = channelDescription
                    group = "trondheim-trip"
                }

        notificationManager.createNotificationChannel(channel)
    }

    private fun onFcmTokenCleared() {
        timber.log.Timber.i("FCM token cleared in backend.")
        // The stored flag is reset to false before the local session is cleared.
        sharedPreferences.edit()
                .putBoolean("KEY_FCM_TOKEN_UPDATED_IN_CORE", false)
                .apply()
        clearSession()
    }

    private fun onFcmTokenClearError(error: Throwable) {
        timber.log.Timber.w(error, "Could not clear FCM token in backend")
        // Clearing the session on failure too means logout never waits on the backend.
        clearSession()
    }

    private fun onFcmUnsubscribed() {
        timber.log.Timber.i("Unsubscribed from FCM broadcast.")
        // Only this flag changes. A failure to unsubscribe leaves it as it was.
        sharedPreferences.edit()
                .putBoolean("KEY_SUBSCRIBED_TO_FCM_BROADCAST", false)
                .apply()
    }

    private fun onFcmUnsubscribeError(error: Throwable) {
        timber.log.Timber.w(error, "Could not unsubscribe from FCM broadcast.")
    }

    private fun onSuperpowersError(error: Throwable) {
        // Logs without the throwable. Once onError is delivered the subscription ends, so later
        // superpowers changes no longer trigger a station sync.
        timber.log.Timber.w("Error while observing hasSuperpowers")
    }
}
