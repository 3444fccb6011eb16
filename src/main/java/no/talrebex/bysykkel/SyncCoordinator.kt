/*
 * Runs one-shot fetches from `TripRepository` and stores the results in the `SessionState` cache
 * and the `StationStore`. The entry point is `fetchKillSwitchConfig()`: its result, or a valid
 * default when it is offline or fails, goes to `applyConfiguration()`, which runs `syncAll()` only
 * when the configuration is valid. Each sync step checks its own done flag and connectivity,
 * increments `pendingSyncCount` before subscribing, and decrements it through `onSyncFinished()`
 * in both the success and the error handler. A `syncAll()` that arrives while counted steps are
 * still in flight is recorded in `syncAllPending` and replayed when the count reaches zero.
 * `reset()` disposes every subscription and clears all flags, so the next sync starts from
 * scratch.
 */
package no.talrebex.bysykkel

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import timber.log.Timber
import no.talrebex.bysykkel.model.ConfigurationResponse
import no.talrebex.bysykkel.model.Product
import no.talrebex.bysykkel.model.RequiredUserInput
import no.talrebex.bysykkel.model.ServerFeatureToggles
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.SystemMetadata
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.AuthErrorHandler
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.pricing.StationStore
import no.talrebex.bysykkel.util.rx.DisposableUtils

class SyncCoordinator(
    private val bysykkelService: TripRepository,
    private val stationsRepository: StationStore,
    private val networkErrorRepository: AuthErrorHandler) {

    /**
     * A `var`, because each subscription is stored back from whatever `DisposableUtils.add`
     * returns; `reset()` disposes this container.
     */
    private var syncSubscription = CompositeDisposable()
    /**
     * Number of counted fetches started but not yet finished; the Intercom hash fetch and the
     * kill-switch fetch are not counted, so `syncAll()` never waits for them.
     */
    private val pendingSyncCount = AtomicInteger(0)
    /**
     * Done flags are set only on success, so a step that failed is attempted again on the next
     * `syncAll()`; only `reset()` and the two targeted reset methods clear them.
     */
    private val systemMetadataSynced = AtomicBoolean(false)
    private val allStationsSynced = AtomicBoolean(false)
    private val suggestedStationsSynced = AtomicBoolean(false)
    private val productsSynced = AtomicBoolean(false)
    private val featureTogglesSynced = AtomicBoolean(false)
    private val currentUserSynced = AtomicBoolean(false)
    private val intercomHashSynced = AtomicBoolean(false)
    /**
     * Set through `compareAndSet` in `fetchKillSwitchConfig()` and cleared in
     * `applyConfiguration()`, so at most one configuration fetch is pending.
     */
    private val killSwitchFetchInProgress = AtomicBoolean(false)
    /**
     * Set when syncAll() finds counted syncs still in flight (at start, the station sync that the
     * superpowers stream triggers races the config fetch): the full sync then runs once they have
     * finished instead of being dropped.
     */
    private val syncAllPending = AtomicBoolean(false)
    private val cache = SessionState.getInstance()


    /**
     * Prefers the cause's message: a wrapper whose cause has the message "timeout" yields
     * "timeout", and an exception without a cause yields its `toString()`, including the class
     * name; a cause without a message yields null, which the `%s` logging prints as "null".
     */
    private fun rootMessage(e: Throwable): String? {
        val cause = e.cause
        return if (cause != null) cause.message else e.toString()
    }


    /**
     * Public so callers can refresh stations on their own; after `resetAllStationsSync()` this
     * fetches again, otherwise a completed sync is skipped.
     */
    fun syncAllStations() {
        if (allStationsSynced.get()) {
            Timber.d("All stations already synced, skipping.")
            return
        }
        if (!ConnectivityState.isConnected()) {
            Timber.d("No network. Skipping all stations sync.")
            return
        }
        // Incremented before subscribing, so even a callback that runs synchronously decrements a
        // count that already includes this fetch.
        pendingSyncCount.incrementAndGet()
        // The superuser flag is read from the cache at the moment of the call, and the request is
        // made with that value.
        syncSubscription = DisposableUtils.add(syncSubscription, bysykkelService.getFullStations(cache.isSuperUser).subscribe(
            { stations -> onAllStationsSynced(stations) },
            { e -> onAllStationsError(e) }
        ))
    }

    private fun onAllStationsSynced(allStations: List<Station>) {
        Timber.d("All stations synced")
        saveStations(allStations)
        allStationsSynced.set(true)
        onSyncFinished()
    }

    private fun onAllStationsError(e: Throwable) {
        Timber.w("Error during syncAllStations: %s", rootMessage(e))
        // The error path still calls `onSyncFinished()`, so the count returns to zero and a
        // deferred `syncAll()` can run; `allStationsSynced` stays false, so the fetch is retried.
        onSyncFinished()
        networkErrorRepository.handleError(e)
    }

    private fun onSyncFinished() {
        pendingSyncCount.decrementAndGet()
        // Example: two fetches are in flight and `syncAll()` sets the pending flag; the first
        // finish leaves the count at 1 and does nothing, and the second drops it to 0, where
        // `getAndSet` clears the flag and runs `syncAll()` exactly once.
        if (pendingSyncCount.get() == 0 && syncAllPending.getAndSet(false)) {
            syncAll()
        }
    }

    /**
     * Checks run in this order: login token, then network, then the done flag, so a logged-out or
     * offline call never retries the hash.
     */
    private fun syncCurrentUser() {
        if (!cache.hasApiToken()) {
            Timber.d("User is not logged in. Skipping current user sync.")
            return
        }
        if (!ConnectivityState.isConnected()) {
            Timber.d("No network. Skipping current user sync.")
            return
        }
        // Current user is synced only once until the sync state is reset
        if (currentUserSynced.get()) {
            Timber.d("Current user is already synced, skipping.")
            // Even when the user is already synced, a hash that failed earlier is retried from the
            // cached user; this path adds nothing to `pendingSyncCount`.
            if (!intercomHashSynced.get()) {
                val currentUser = cache.currentUser
                if (currentUser!=null) {
                    syncIntercomUserHash(currentUser)
                } else Timber.w("Could not sync IntercomHash due to null user in cache")
            }
            return
        }

        pendingSyncCount.incrementAndGet()
        syncSubscription = DisposableUtils.add(syncSubscription, bysykkelService.fetchUser().subscribe(
            { currentUser -> onCurrentUserSynced(currentUser) },
            { e -> onCurrentUserError(e) }
        ))
    }

    private fun onCurrentUserSynced(currentUser: User) {
        Timber.d("Current user synced")
        cache.user = currentUser
        syncIntercomUserHash(currentUser)
        // A user without a current trip clears any trip held in the cache, so the cache follows
        // the server's view after each user sync.
        val trip = currentUser.currentTrip
        if (trip != null) {
            cache.setCurrentTrip(trip)
        } else {
            cache.clearTrip()
        }
        currentUserSynced.set(true)
        onSyncFinished()
    }

    private fun onCurrentUserError(e: Throwable) {
        Timber.w("Error during syncCurrentUser: %s", rootMessage(e))
        onSyncFinished()
        networkErrorRepository.handleError(e)
    }

    /**
     * Not counted and not waited for; `intercomHashSynced` is set only on success, so failures are
     * retried on the next `syncCurrentUser()`.
     */
    private fun syncIntercomUserHash(user: User) {
        if (!ConnectivityState.isConnected()) {
            Timber.d("No network. Skipping intercom user hash sync.")
            return
        }
        if (intercomHashSynced.get()) {
            Timber.d("Intercom is already synced, skipping.")
            return
        }
        syncSubscription = DisposableUtils.add(
            syncSubscription,
            bysykkelService.getIntercomUserId(user).subscribe(
            { hash -> onIntercomHashSynced(hash) },
            { e -> onIntercomHashError(e) }
            ))
    }

    private fun onIntercomHashSynced(intercomUserHash: String) {
        Timber.d("Intercom hash synced")
        // The hash is handed to `AnalyticsHelper` before `registerUser()` is called.
        AnalyticsHelper.setUserHash(intercomUserHash)
        AnalyticsHelper.registerUser()
        intercomHashSynced.set(true)
    }

    private fun onIntercomHashError(e: Throwable) {
        Timber.w("Error during syncIntercomUserHash: %s", rootMessage(e))
        networkErrorRepository.handleError(e)
    }

    private fun syncProducts() {
        if (productsSynced.get()) {
            Timber.d("Products list already synced, skipping.")
            return
        }
        if (!ConnectivityState.isConnected()) {
            Timber.d("No network. Skipping products sync.")
            return
        }
        pendingSyncCount.incrementAndGet()
        syncSubscription = DisposableUtils.add(syncSubscription, bysykkelService.getAllProducts().subscribe(
            { products -> onProductsSynced(products) },
            { e -> onProductsError(e) }
        ))
    }

    private fun onProductsSynced(products: List<Product>) {
        Timber.d("All products synced")
        cache.setProducts(products)
        productsSynced.set(true)
        onSyncFinished()
    }

    private fun onProductsError(e: Throwable) {
        Timber.w("Error during syncProducts: %s", rootMessage(e))
        // On failure the cache receives an empty product list, while `productsSynced` stays false
        // so the next `syncAll()` fetches again.
        cache.setProducts(ArrayList())
        onSyncFinished()
        networkErrorRepository.handleError(e)
    }

    private fun syncServerFeatureToggles() {
        if (featureTogglesSynced.get()) {
            Timber.d("Server feature toggles already synced, skipping.")
            return
        }
        if (!ConnectivityState.isConnected()) {
            Timber.d("No network. Skipping server feature toggles sync.")
            return
        }
        pendingSyncCount.incrementAndGet()
        syncSubscription = DisposableUtils.add(
            syncSubscription,
            bysykkelService.getFeatureToggles().subscribe(
                { featureToggles -> onFeatureTogglesSynced(featureToggles) },
                { e -> onFeatureTogglesError(e) }
            ))
    }

    private fun onFeatureTogglesSynced(featureToggles: ServerFeatureToggles) {
        Timber.d("Server feature toggles synced")
        featureTogglesSynced.set(true)
        cache.setFeatureToggles(featureToggles)
        onSyncFinished()
    }

    private fun onFeatureTogglesError(e: Throwable) {
        Timber.w("Error during syncServerDefinedFeatureToggles: %s", rootMessage(e))
        onSyncFinished()
        networkErrorRepository.handleError(e)
    }

    private fun syncSuggestedStations() {
        if (suggestedStationsSynced.get()) {
            Timber.d("Suggested stations already synced, skipping.")
            return
        }
        // Suggested stations need a logged-in user, so without an API token this step is skipped
        // and stays unsynced.
        if (!cache.hasApiToken()) {
            Timber.d("User is not logged in. Skipping suggested stations sync.")
            return
        }
        if (!ConnectivityState.isConnected()) {
            Timber.d("No network. Skipping suggested stations sync.")
            return
        }
        pendingSyncCount.incrementAndGet()
        syncSubscription = DisposableUtils.add(syncSubscription, bysykkelService.getSuggestedStations().subscribe(
            { stations -> onSuggestedStationsSynced(stations) },
            { e -> onSuggestedStationsError(e) }
        ))
    }

    private fun onSuggestedStationsSynced(suggestedStationIds: List<String>) {
        Timber.d("Suggested stations synced")
        saveSuggestedStations(suggestedStationIds)
        suggestedStationsSynced.set(true)
        onSyncFinished()
    }

    private fun onSuggestedStationsError(e: Throwable) {
        Timber.w("Error during syncSuggestedStations: %s", rootMessage(e))
        onSyncFinished()
        networkErrorRepository.handleError(e)
    }

    private fun syncSystemMetadata() {
        if (systemMetadataSynced.get()) {
            Timber.d("System metadata already synced, skipping.")
            return
        }
        if (!ConnectivityState.isConnected()) {
            Timber.d("No network. Skipping system metadata sync.")
            return
        }
        pendingSyncCount.incrementAndGet()
        // Both requests are zipped into one counted operation: if either fails, the error handler
        // runs once and neither result is stored. Only this step observes on the Android main
        // thread.
        syncSubscription = DisposableUtils.add(syncSubscription, Single.zip(
            bysykkelService.getSystemMetadata(),
            bysykkelService.getRequiredUserInput(),
            { systemMetadata: SystemMetadata, requiredUserInput: RequiredUserInput ->  Pair(systemMetadata, requiredUserInput) }
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(
            { (first, second) -> onSystemMetadataSynced(first, second) },
            { e -> onSystemMetadataError(e) }
        ))
    }

    private fun onSystemMetadataSynced(systemMetadata: SystemMetadata, requiredUserInput: RequiredUserInput) {
        Timber.d("System metadata synced")
        cache.setSystemMetadata(systemMetadata, requiredUserInput)
        systemMetadataSynced.set(true)
        onSyncFinished()
    }

    private fun onSystemMetadataError(e: Throwable) {
        Timber.w("Error during syncSystemMetadata: %s", rootMessage(e))
        onSyncFinished()
        networkErrorRepository.handleError(e)
    }

    private fun syncAll() {
        if (!ConnectivityState.isConnected()) {
            Timber.w("No network. Cannot trigger sync all.")
            return
        }
        // Instead of starting overlapping fetches, the request is deferred; `onSyncFinished()`
        // replays it once the count reaches zero.
        if (pendingSyncCount.get() > 0) {
            Timber.d("SyncAll: %d sync ops already in progress, running again once they finish.", pendingSyncCount.get())
            syncAllPending.set(true)
            return
        }

        Timber.d("SyncAll: init new full sync")
        pendingSyncCount.set(0)
        // Each step checks its own flags, so only the parts not yet done are fetched. Example: on
        // a first run, online and logged in, six counted fetches start and the count reaches 6.
        syncSystemMetadata()
        syncAllStations()
        syncProducts()
        syncServerFeatureToggles()
        syncCurrentUser()
        syncSuggestedStations()
    }

    // Kill-switch config fetch; on error a valid default configuration is used.
    // A valid configuration triggers syncAll().
    private fun onKillSwitchReceived(killSwitchResponse: ConfigurationResponse) {
        applyConfiguration(killSwitchResponse)
    }

    private fun onKillSwitchError(e: Throwable) {
        if (e is TimeoutException) {
            Timber.w("Kill-switch config fetch timed out: %s. Using default.", rootMessage(e))
        } else {
            Timber.w("Kill-switch config fetch error: %s. Using default.", rootMessage(e))
        }
        // Both timeouts and other errors fall back to a valid default, so a failed configuration
        // fetch never blocks the sync; the two cases differ only in the log text.
        applyConfiguration(defaultConfiguration())
    }

    /**
     * Only `valid` is set; every other field keeps whatever `ConfigurationResponse()` starts with.
     */
    private fun defaultConfiguration(): ConfigurationResponse {
        val response = ConfigurationResponse()
        response.valid = true
        return response
    }

    private fun applyConfiguration(response: ConfigurationResponse) {
        // Cleared first, so a later `fetchKillSwitchConfig()` can start a new fetch whatever this
        // configuration says.
        killSwitchFetchInProgress.set(false)

        // An invalid configuration sets the upgrade flag and runs no sync at all.
        if (response.valid) {
            Timber.d("App upgrade not required")
            AppUpgradeSettings.setUpgradeRequired(false)
            syncAll()
        } else {
            Timber.d("App upgrade required")
            AppUpgradeSettings.setUpgradeRequired(true)
        }
    }

    private fun saveStations(allStations: List<Station>) {
        stationsRepository.updateStations(allStations)
    }

    private fun saveSuggestedStations(suggestedStationIds: List<String>) {
        stationsRepository.updateSuggestedStationIds(suggestedStationIds)
    }

    fun reset() {
        // Disposing the in-flight fetches means their handlers never call `onSyncFinished()`,
        // which is why the count and the pending flag are zeroed below.
        DisposableUtils.dispose(syncSubscription)
        killSwitchFetchInProgress.set(false)
        systemMetadataSynced.set(false)
        allStationsSynced.set(false)
        productsSynced.set(false)
        featureTogglesSynced.set(false)
        currentUserSynced.set(false)
        intercomHashSynced.set(false)
        suggestedStationsSynced.set(false)
        pendingSyncCount.set(0)
        syncAllPending.set(false)
    }

    /**
     * Only the user and the hash are refetched on the next `syncCurrentUser()`; all other done
     * flags are kept.
     */
    fun resetCurrentUserSync() {
        currentUserSynced.set(false)
        intercomHashSynced.set(false)
    }

    fun resetAllStationsSync() {
        allStationsSynced.set(false)
    }

    /**
     * When offline, the default is applied at once, and the `syncAll()` it triggers then returns
     * early, because it checks connectivity again.
     */
    fun fetchKillSwitchConfig() {
        if (!ConnectivityState.isConnected()) {
            Timber.d("No network. Cannot fetch kill-switch config. Using default.")
            applyConfiguration(defaultConfiguration())
            return
        }
        // Only the caller that flips the flag from false to true starts a fetch; a second call
        // while the fetch is pending just logs.
        if (killSwitchFetchInProgress.compareAndSet(false, true)) {
            Timber.d("Starting kill-switch config fetch.")
            syncSubscription = DisposableUtils.add(
                syncSubscription,
                bysykkelService.getConfiguration().subscribe(
                    { response -> onKillSwitchReceived(response) },
                    { e -> onKillSwitchError(e) }
                ))
        } else {
            Timber.d("Kill-switch config fetch already in progress")
        }
    }
}
