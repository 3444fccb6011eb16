/*
 * Drives the main screen. The constructor starts a one-time push setup: it fetches the FCM token,
 * sends it to the backend through the attached view's application, then subscribes to the
 * broadcast topic, and SharedPreferences flags record each step so later instances skip finished
 * work. Lifecycle calls update the online/offline label, listen for auth errors that send the user
 * to login, route a pending navigation request and, on resume, push the notification setting to
 * the backend when it differs from the session user's. Every view call goes through a nullable
 * reference, so calls made before attachView or after detachView do nothing.
 */
package no.talrebex.bysykkel.ui.main

import android.content.SharedPreferences
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.push.IntercomPushClient
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import no.talrebex.bysykkel.NavigationRequest
import no.talrebex.bysykkel.PushNotificationManager
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.AuthErrorHandler
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.util.rx.DisposableUtils
import timber.log.Timber

internal class MainPresenterImpl(
    private val bysykkelService: TripRepository,
    private val networkErrorRepository: AuthErrorHandler,
    private val sharedPreferences: SharedPreferences,
    private val intercomPushClient: IntercomPushClient
) : MainContract {
    private var view: MainView? = null
    private var userSubscription: Disposable? = null
    /**
     * Holds the Rx work started by this presenter, which disposeSubscriptions disposes.
     */
    private var disposables: CompositeDisposable?

    init {
        registerFcmToken()
        disposables = CompositeDisposable()
    }

    /**
     * Copies the backend's answer onto the session user and stores that user back; with no current
     * user, SessionState's user is set to null.
     */
    private fun updatePushNotificationsPreference(enabled: Boolean?) {
        val user = SessionState.getInstance().currentUser
        user?.enabledPushNotifications = enabled
        SessionState.getInstance().user = user
    }

    private fun registerFcmToken() {
        // The chain runs only while this flag is false, and the flag becomes true only after the
        // backend update completes, so a failed run is retried on the next construction.
        if (!sharedPreferences.getBoolean("KEY_FCM_TOKEN_UPDATED_IN_CORE", false)) {
            Timber.i("Getting FCM token.")

            // Token errors are logged, then the token is sent server-side; completion sets the
            // flag true, and any error in the fetch or the update sets it false before the error
            // passes on.
            val updateTokenCompletable = PushNotificationManager.fetchToken()
                .doOnError(this::logFcmTokenError)
                .flatMapCompletable(this::updateTokenServerSide)
                .doOnComplete(this::onFcmTokenUpdated)
                .doOnError(this::onFcmTokenUpdateFailed)

            // The broadcast step is chosen once, from the stored flag, so a topic already joined
            // becomes an empty Completable.
            val fcmSubscription =
                if (!sharedPreferences.getBoolean("KEY_SUBSCRIBED_TO_FCM_BROADCAST", false)) {
                    Timber.i("Subscribing to FCM broadcast...")
                    PushNotificationManager.subscribeToBroadcast()
                } else {
                    Timber.i("Already subscribed to FCM broadcast.")
                    Completable.complete()
                }

            // andThen starts the broadcast step only after the token update completes. A failure
            // in the token steps skips it yet still reaches onBroadcastSubscribeFailed, which
            // writes the broadcast flag false. The work runs on the io scheduler and the callbacks
            // run on the main thread.
            val d: Disposable = updateTokenCompletable
                .andThen(fcmSubscription)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBroadcastSubscribed, this::onBroadcastSubscribeFailed)

            disposables = DisposableUtils.add(disposables, d)
        }
    }

    private fun logFcmTokenError(error: Throwable) {
        Timber.e("Failed to obtain FCM token: $error")
    }

    /**
     * With no view or app attached this fails, so onFcmTokenUpdateFailed clears the flag. A null
     * result from updateFcmToken completes without sending the token, and onFcmTokenUpdated still
     * records it as updated.
     */
    private fun updateTokenServerSide(token: String): Completable {
        return view?.getApp()?.let {
            PushNotificationManager.updateFcmToken(
                token,
                bysykkelService,
                intercomPushClient,
                it
            ) ?: Completable.complete()
        }
            ?: let {
                Timber.w("Could not update token server-side. No app reference.")
                Completable.error(IllegalStateException("No app reference"))
            }
    }

    private fun onFcmTokenUpdated() {
        Timber.i("FCM token has been successfully updated on the backend.")
        sharedPreferences.edit().putBoolean("KEY_FCM_TOKEN_UPDATED_IN_CORE", true).apply()
    }

    private fun onFcmTokenUpdateFailed(error: Throwable) {
        Timber.w("Failed to update FCM token update on the backend: $error")
        sharedPreferences.edit().putBoolean("KEY_FCM_TOKEN_UPDATED_IN_CORE", false).apply()
    }

    /**
     * Runs once both steps succeed, including when the broadcast step was the empty Completable.
     */
    private fun onBroadcastSubscribed() {
        Timber.i("Subscribed to FCM broadcast.")
        sharedPreferences.edit().putBoolean("KEY_SUBSCRIBED_TO_FCM_BROADCAST", true).apply()
        Intercom.client().handlePushMessage()
    }

    private fun onBroadcastSubscribeFailed(error: Throwable) {
        Timber.w("Failed to subscribe to FCM broadcast: $error")
        sharedPreferences.edit().putBoolean("KEY_SUBSCRIBED_TO_FCM_BROADCAST", false).apply()
    }

    private fun handleAuthError() {
        Timber.d("Handle auth error (main)")
        view?.navigateToLogin()
    }

    /**
     * Each emission on authErrors calls navigateToLogin on the attached view; the subscription is
     * kept in userSubscription so disposeSubscriptions can end it.
     */
    private fun observeAuthErrors() {
        userSubscription = networkErrorRepository
            .authErrors
            .subscribe { onAuthErrorEvent() }
    }

    private fun onAuthErrorEvent() {
        handleAuthError()
    }

    /**
     * Returns true when the destination was handled: STATION_MAP counts as handled with no action,
     * the three other listed screens open on the view, and null or any other screen gives false.
     * onResume ignores the result.
     */
    private fun handleNavigationItem(item: NavigationRequest?): Boolean {
        if (item == null) {
            return false
        }

        when (item.destination) {
            NavigationRequest.Screen.STATION_MAP -> { }
            NavigationRequest.Screen.SINGLE_STATION_DETAIL -> view?.openStationDetail(item.stationId)
            NavigationRequest.Screen.TRIP_HISTORY -> view?.showTripHistory()
            NavigationRequest.Screen.PROFILE -> view?.openProfile()
            else -> return false
        }

        return true
    }

    private fun updateOfflineLabel(isConnected: Boolean) {
        if (isConnected) {
            Timber.d("Network present. Hiding offline label.")
            view?.showOnlineLabel()
        } else {
            Timber.d("No network. Showing offline label.")
            view?.showOfflineLabel()
        }
    }

    /**
     * Sends only while ConnectivityState reports a connection; offline nothing changes, so the
     * next onResume finds the values still different and tries again.
     */
    private fun updatePushNotificationSetting(data: MainResumeData) {
        if (ConnectivityState.isConnected()) {
            // The three callbacks store the returned value, log errors and, on completion, set the
            // session user's value to null through clearPushNotificationPreference.
            val d: Disposable = bysykkelService
                .updateEnabled(data.areNotificationsEnabled)
                .subscribe(
                    { this.updatePushNotificationsPreference(it) },
                    this::logPushPreferenceError,
                    this::clearPushNotificationPreference
                )
            disposables = DisposableUtils.add(disposables, d)
        } else {
            Timber.d("No network. Cannot update enabledPushNotifications.")
        }
    }

    private fun logPushPreferenceError(error: Throwable) {
        Timber.w(error, "Could not update enabledPushNotifications for user")
    }

    private fun clearPushNotificationPreference() {
        val user = SessionState.getInstance().currentUser
        user?.enabledPushNotifications = null
        SessionState.getInstance().user = user
    }

    override fun attachView(view: MainView) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    /**
     * Ends the token, broadcast and preference-sync work along with the auth-error listener; the
     * view reference is left for detachView to clear.
     */
    override fun disposeSubscriptions() {
        DisposableUtils.dispose(disposables)
        userSubscription?.dispose()
    }

    /**
     * The label reflects connectivity at start, and later changes arrive through
     * onNetworkStateChanged.
     */
    override fun onStart() {
        updateOfflineLabel(ConnectivityState.isConnected())
        observeAuthErrors()
    }

    override fun onNetworkStateChanged(connected: Boolean) {
        updateOfflineLabel(connected)
    }

    override fun promptAppUpgrade(forceUpgrade: Boolean) {
        // A false forceUpgrade shows nothing.
        if (forceUpgrade) {
            Timber.d("Main: prompt app upgrade")
            view?.showAppUpgradePrompt()
        }
    }

    override fun onResume(resumeData: MainResumeData) {
        handleNavigationItem(view?.getCurrentDestination())

        val notificationsEnabledPreference = resumeData.areNotificationsEnabled

        // Sync with the backend when there is no stored user or its setting differs
        val user = SessionState.getInstance().currentUser
        // For example, resume data of true against a stored null or false starts a sync, while
        // true against true does not; with no stored user, a sync is always attempted.
        if (user == null || notificationsEnabledPreference != user.enabledPushNotifications) {
            updatePushNotificationSetting(resumeData)
        }
    }

    override fun onPause() {
        // no-op
    }
}
