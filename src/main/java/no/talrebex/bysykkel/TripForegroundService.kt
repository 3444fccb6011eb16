/*
 * Keeps a trip notification up to date by polling the current trip from a foreground service.
 * Callers use the companion's requestStart and requestStop, which send START or STOP intents
 * through startForegroundService. onCreate posts the ongoing notification, and a START intent
 * begins a 10-second poll. Each result is stored in SessionState and turned into notification
 * text. Static flags and the last posted message are shared by every instance, and onDestroy
 * resets them together with the subscriptions.
 */
package no.talrebex.bysykkel

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import no.talrebex.bysykkel.TripNotificationFactory.TripNotificationMessage
import no.talrebex.bysykkel.model.PartialTrip
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.TripFetchType
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.ConnectivityState
import timber.log.Timber

class TripForegroundService : GeneratedService() {
    companion object {
        /**
         * Intent actions read by onStartCommand; an intent with any other or no action is not
         * handled there.
         */
        private const val START_BACKGROUND_POLLING_ACTION = "START_BACKGROUND_POLLING_ACTION"
        private const val STOP_BACKGROUND_POLLING_ACTION = "STOP_BACKGROUND_POLLING_ACTION"

        /**
         * Shared by every instance. The start flag stops repeated requests from starting a second
         * poll loop, and onDestroy resets these values.
         */
        private var backgroundPollingStarted: Boolean = false
        /**
         * Set as soon as a start intent is sent, before onStartCommand has run, so requestStop can
         * still send a stop intent in that window.
         */
        private var backgroundPollingRequested: Boolean = false
        /**
         * Last message posted; updates compare against it with equality to skip re-posting
         * identical text.
         */
        private var notificationText: TripNotificationMessage? = null

        // True while the app is in background
        private fun checkAppForeground(context: Context): Boolean = (context.applicationContext as App).isTrackingAllowed()
        /**
         * Each call made before the service marks polling as started sends another start intent,
         * and onStartCommand's own flag check keeps these from starting a second poll.
         */
        fun requestStart(context: Context) {
            Timber.d("Request to start trip foreground service")
            if (backgroundPollingStarted) {
                Timber.d("Ignore starting - foreground service is already running so far.")
            } else {
                startServiceWithAction(context, START_BACKGROUND_POLLING_ACTION)
                backgroundPollingRequested = true
            }
        }

        fun requestStop(context: Context) {
            Timber.d("Request to stop trip foreground service")
            if (backgroundPollingStarted || backgroundPollingRequested) {
                startServiceWithAction(context, STOP_BACKGROUND_POLLING_ACTION)
            } else {
                Timber.d("Ignore stopping - foreground service is not running so far.")
            }
        }

        /**
         * Posts only when the built message differs from the last one, so repeated identical trips
         * cost one notify call.
         */
        fun updateNotificationText(context: Context, trip: Trip) {
            val newMsg = TripNotificationFactory.buildTripMessage(context, trip)
            if (notificationText == newMsg) {
                return
            }

            notificationText = newMsg
            Timber.d("Updated foreground notification text: $notificationText")
            showTripNotification(context, trip, newMsg)
        }

        fun showTripNotification(context: Context, trip: Trip, newMsg: TripNotificationMessage) {
            val notification = TripNotificationFactory.createTripNotification(context, trip, newMsg)
            NotificationManagerCompat.from(context).notify(notification.notificationId, notification.notification)
        }

        /**
         * Posts only when checkAppForeground returns false, then notifies without comparing
         * against notificationText.
         */
        fun showEndedTripNotification(context: Context, trip: Trip) {
            // Important trip notifications Should only be shown
            // if app is currently in background - otherwise skip
            val inForeground = !TripForegroundService.checkAppForeground(context)
            if (inForeground) {
                Timber.d("App is in foreground - ignore displaying important trip notification")
                return
            }
            val notification = TripNotificationFactory.createImportantTripNotification(context, trip)
            // We always force-update the ending notification
            NotificationManagerCompat.from(context).also {
                Timber.d("Update foreground notification as trip ${trip.id} has ended: ${trip.tripStatus}")
                it.notify(notification.notificationId, notification.notification)
            }
        }

        /**
         * startForegroundService obliges the service to call startForeground promptly, which
         * onCreate does before any command is handled.
         */
        private fun startServiceWithAction(context: Context, action: String) {
            val intent = Intent(context, TripForegroundService::class.java)
            intent.action = action
            ContextCompat.startForegroundService(context, intent)
        }
    }

    /**
     * Holds the poll subscription; clear() disposes it while leaving the container usable for a
     * later startPolling.
     */
    private val disposables = CompositeDisposable()

    @Inject
    lateinit var bysykkelService: TripRepository

    override fun onCreate() {
        super.onCreate()
        val notification = TripNotificationFactory.createOngoingTripNotification(applicationContext)
        startForeground(notification.notificationId, notification.notification)
        // That empty notification took the place of any trip text posted before the service
        // started (same id), so the next update must post its text again.
        notificationText = null
        Timber.d("Trip foreground service created")
    }

    override fun onDestroy() {
        Timber.d("On trip foreground service destroy")
        notificationText = null
        backgroundPollingStarted = false
        backgroundPollingRequested = false
        stopPolling()
    }

    /**
     * START_REDELIVER_INTENT makes the system redeliver the last intent if the process is killed,
     * so a restarted service sees START again and re-checks the cached trip.
     */
    override fun onStartCommand(action: Intent?, flags: Int, startId: Int): Int {
        when (action?.action) {
            START_BACKGROUND_POLLING_ACTION -> {
                // Starting without a cached trip would make the first poll throw, so the service
                // shuts down instead.
                if (SessionState.instance.currentTrip != null) {
                    if (!backgroundPollingStarted) {
                        startPolling()
                        backgroundPollingStarted = true
                    }
                } else {
                    Timber.d("Ignore starting background polling - cached trip is null, shutdown instead")
                    stopService()
                }
            }
            STOP_BACKGROUND_POLLING_ACTION -> stopService()
        }
        return Service.START_REDELIVER_INTENT
    }

    /**
     * stopSelf leads to onDestroy, which resets the shared flags and disposes polling.
     */
    private fun stopService() {
        Timber.d("Shutting down foreground service")
        stopForeground(true)
        stopSelf()
    }

    private fun startPolling() {
        Timber.d("Start background trip polling")

        // First tick fires at once, then every 10 s. Ticks are dropped while tracking is not
        // allowed or there is no connection. switchMap drops a fetch still in flight when the next
        // tick arrives.
        val disposable = Observable.interval(0, 10, TimeUnit.SECONDS, Schedulers.io())
            .filter { checkAppForeground(applicationContext) && ConnectivityState.isConnected() }
            .switchMap {
                val trip = SessionState.instance.currentTrip
                    ?: throw IllegalStateException("Background polling when cached trip is null")

                when (trip.tripFetchType) {
                    TripFetchType.FULL -> fetchFullTrip(trip.id)
                    TripFetchType.PARTIAL -> fetchPartialTrip(trip.id)
                }
            }
            .subscribe({ handleTrip(it) }, {
                // Reached by auth errors from either fetch and by the null-trip exception thrown
                // in switchMap. The stream has ended by then, so the trip is cleared and the
                // service stops.
                Timber.w("Error during trip state polling in foreground service: %s", it.cause?.message ?: it)
                SessionState.instance.clearTrip()
                stopService()
            })
        disposables.add(disposable)
    }

    private fun stopPolling() {
        Timber.d("Stop background trip polling")
        disposables.clear()
    }

    /**
     * Auth errors pass through and end polling. Every other error becomes an empty result, so that
     * tick yields nothing and the next tick tries again.
     */
    private fun fetchFullTrip(tripId: String): Observable<Trip> = bysykkelService.getTrip(tripId)
        .doOnError {
            Timber.w("Could not fetch full trip info in foreground service: %s", it.cause?.message ?: it)
        }
        .onErrorResumeNext { throwable: Throwable ->
            when (throwable) {
                is UipPlatformError -> if (throwable.isAuthError) Observable.error(throwable) else Observable.empty()
                else -> Observable.empty()
            }
        }

    /**
     * Merges the partial response into the cached trip. If the cache is null, the
     * IllegalStateException is not a UipPlatformError, so it is swallowed like any non-auth error.
     */
    private fun fetchPartialTrip(tripId: String): Observable<Trip> = bysykkelService.getPartialTrip(tripId)
        .map { partialTrip: PartialTrip ->
            SessionState.instance.currentTrip?.updateTripFromPartial(partialTrip)
                ?: throw IllegalStateException("Can't update trip as cached one is null")
        }
        .doOnError {
            Timber.w("Could not fetch partial trip info in foreground service: %s", it.cause?.message ?: it)
        }
        .onErrorResumeNext { throwable: Throwable ->
            when (throwable) {
                is UipPlatformError -> if (throwable.isAuthError) Observable.error(throwable) else Observable.empty()
                else -> Observable.empty()
            }
        }

    /**
     * Results arriving while checkAppForeground is false are discarded, neither stored nor shown.
     */
    private fun handleTrip(trip: Trip) {
        if (checkAppForeground(applicationContext)) {
            // A placeholder result ends the session: the cached trip is cleared and the service
            // stops.
            if (trip.isNonActivePlaceholder()) {
                SessionState.instance.clearTrip()
                stopService()
            } else {
                SessionState.instance.setCurrentTrip(trip)
                updateNotification(trip)
            }
        }
    }

    /**
     * For example, the first result with isEnded false posts its text. The next identical result
     * returns early. A result with isEnded true shows the ending notification and shuts the
     * service down.
     */
    private fun updateNotification(trip: Trip) {
        if (trip.isEnded) {
            showEndedTripNotification(applicationContext, trip)
            stopService()
        } else {
            val newMsg = TripNotificationFactory.buildTripMessage(applicationContext, trip)
            if (notificationText == newMsg) {
                return
            }

            notificationText = newMsg
            Timber.d("Updated foreground notification text: $notificationText")
            showTripNotification(applicationContext, trip, newMsg)
        }
    }

    /**
     * Binding is not supported; the service is driven only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
