package no.talrebex.bysykkel.ui.trip

import android.annotation.SuppressLint
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.max
import kotlin.math.min
import timber.log.Timber
import no.talrebex.bysykkel.FailureRateMonitor
import no.talrebex.bysykkel.PollResult
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.TripStateTracker
import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.TripStatusLogger
import no.talrebex.bysykkel.messages.SnackbarInfo
import no.talrebex.bysykkel.messages.TextWithFormat
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.event.getErrorMessageFromResources
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.pricing.AuthErrorHandler
import no.talrebex.bysykkel.pricing.PriceFormatter
import no.talrebex.bysykkel.pricing.StationStore
import no.talrebex.bysykkel.pricing.TripState
import no.talrebex.bysykkel.pricing.UserLocationState
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.model.ExtraTime
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.PartialTrip
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.TripFetchType
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.trondheim.R

/**
 * Hosts all trip-related logic and owns the LiveData the UI binds to.
 */
class TripViewModel(
    private val bysykkelService: TripRepository,
    private val sharedPreferences: SharedPreferences,
    private val analytics: Analytics,
    private val locationRepository: UserLocationState,
    private val stationsRepository: StationStore,
    private val networkErrorRepository: AuthErrorHandler,
    private val resources: ResourceProvider
) : ViewModel() {

    companion object

    //region Fields

    private var pauseAllowed = false
    private var pendingStationId: String? = null
    private var pendingVehicleCategory: VehicleCategory? = null
    private val isPolling = AtomicBoolean(false)
    private val pauseTutorialShown = AtomicBoolean(false)
    private var failureRateMonitor: FailureRateMonitor? = null
    private val disposables = CompositeDisposable()
    private var tripPollingDisposable: Disposable? = null
    private var extraTimeDisposable: Disposable? = null
    private var countdownDisposable: Disposable? = null
    val pendingPause = MutableLiveData<Boolean>(false)
    /**
     * This state is written only by showResumedState/showActiveState (RESUMED), showPausedState
     * (PAUSED), showIdleWithTitle/showTitleText (IDLE) and markTripEnded (ENDED).
     */
    private var tripState = TripLifecycleState.IDLE

    //endregion

    //region Observable UI state (LiveData)

    val title = MutableLiveData<TextWithFormat>(TextWithFormat(0, null, null))
    val sheetVisible = MutableLiveData<Boolean>(true)
    val sheetExpanded = MutableLiveData<Boolean>(true)
    val collapsed = MutableLiveData<Boolean>(true)
    val subtitle = MutableLiveData<String>("")
    val pauseEnabledLive = MutableLiveData<Boolean>(false)
    val pauseLabel = MutableLiveData<TextWithFormat>(TextWithFormat(0, null, null))
    val pauseVisible = MutableLiveData<Boolean>(false)
    val pauseAction = MutableLiveData<Boolean>(false)
    val actionPending = MutableLiveData<Boolean>(false)
    val busy = MutableLiveData<Boolean>(false)
    val battery = MutableLiveData<Int>(0)
    val batteryVisible = MutableLiveData<Boolean>(false)
    val extraTime = MutableLiveData<TextWithFormat>(TextWithFormat(0, null, null))
    val extraTimeVisible = MutableLiveData<Boolean>(false)
    val vehicleCommEvent = SingleLiveEvent<VehicleCommInfo>()
    val pauseInfoEvent = SingleLiveEvent<PauseInfo>()
    val snackbarEvent = SingleLiveEvent<SnackbarInfo>()
    val toastEvent = SingleLiveEvent<TextWithFormat>()
    val dismissEvent = SingleLiveEvent<Boolean>()
    val virtualUnlockEvent = SingleLiveEvent<VehicleSelectionInfo>()
    val tripStartingEvent = SingleLiveEvent<TripStartingInfo>()
    val unlockFailedEvent = SingleLiveEvent<TripIllustrationInfo>()
    val virtualDockEvent = SingleLiveEvent<VirtualDockInfo>()
    val physicalDockEvent = SingleLiveEvent<PhysicalDockInfo>()
    val tripCompletedEvent = SingleLiveEvent<TripSummaryInfo>()
    val tripEndedEvent = SingleLiveEvent<TripSummaryInfo>()
    val tripActiveEvent = SingleLiveEvent<Boolean>()
    val completedTripEvent = SingleLiveEvent<Trip>()
    val activeTripEvent = SingleLiveEvent<Trip>()
    val tutorialEvent = SingleLiveEvent<SubScreenInfo>()
    val requestEvent = SingleLiveEvent<Boolean>()
    val screenTitleEvent = SingleLiveEvent<String>()
    val hiddenScreenEvent = SingleLiveEvent<String>()
    val dialogEvent = SingleLiveEvent<Boolean>()
    val virtualCapableEvent = SingleLiveEvent<Boolean>()

    //endregion

    //region Derived state used by the Fragment

    private var hiddenLabel: String = ""
    private val isCommunicatingWithVehicleToUnlock = MutableLiveData<Boolean>(false)
    private val isCommunicatingWithVehicleToLock = MutableLiveData<Boolean>(false)
    val visibilityMediator = MediatorLiveData<Boolean>()

    //endregion

    init {
        // The two flags are combined with OR, each source reading the other's current value. The
        // !! relies on both flags being created with an initial false.
        visibilityMediator.addSource(
            isCommunicatingWithVehicleToUnlock
        ) { isCommToUnlock: Boolean ->
            Timber.d("isCommToUnlock:%b", isCommToUnlock)
            visibilityMediator.setValue(isCommToUnlock || isCommunicatingWithVehicleToLock.value!!)
        }
        visibilityMediator.addSource(
            isCommunicatingWithVehicleToLock
        ) { isCommToLock: Boolean ->
            Timber.d("isCommToLock:%b", isCommToLock)
            visibilityMediator.setValue(isCommToLock || isCommunicatingWithVehicleToUnlock.value!!)
        }
    }

    // ---------- Trip orchestration ----------

    //region Polling – trip state refresh

    /**
     * Checks whether polling should run.
     */
    private fun hasActiveTrip(): Boolean =
        SessionState.instance.currentTrip != null && ConnectivityState.isConnected()

    /**
     * Fetches the current trip based on the stored fetch type.
     */
    private fun fetchTripForPolling(): Observable<Trip> {
        // hasActiveTrip requires a cached trip. Reaching this line without one throws
        // IllegalStateException.
        val trip = SessionState.instance.currentTrip
            ?: error("Polling when cached trip is null")
        return when (trip.tripFetchType) {
            TripFetchType.FULL -> fetchFullTrip(trip.id)
            TripFetchType.PARTIAL -> fetchPartialTrip(trip.id)
        }
    }

    /**
     * Handles a successful polling result.
     */
    private fun onPolledTrip(trip: Trip) {
        // Failures are counted in onFullTripError and onPartialTripError. This handler records
        // only successes.
        failureRateMonitor?.addEntry(PollResult.SUCCESS)
        handleTripStatus(trip)
    }

    //endregion

    //region Polling – failure handling

    /**
     * Handles a polling error.
     */
    private fun onPollError(throwable: Throwable) {
        // Only logs. Fetch failures have already been counted and passed to networkErrorRepository
        // in the fetch error handlers.
        Timber.w("Error during pollForTripUpdates (general): ${causeMessage(throwable)}")
    }

    //endregion

    //region Logic – extra time countdown

    /**
     * Starts the extra-time countdown using the configured duration.
     */
    @SuppressLint("BinaryOperationInTimber")
    fun showExtraTime(extraTime: ExtraTime) {
        // totalSeconds is the configured length. For example, 15 minutes gives 900. extraSeconds
        // is what is left by the local clock.
        val initMin = extraTime.durationInMinutes
        val totalSeconds: Long = initMin * 60L
        val extraSeconds = remainingSeconds(extraTime)

        // Already expired: the stored extra time is dropped and the sheet is expanded, so no
        // countdown is started.
        if (extraSeconds <= 0) {
            SessionState.instance.setExtraTime(null)
            hideExtraTime()
            setSheetExpanded(true)
            Timber.d("ExtraTime remaining seconds is not positive: $extraSeconds")
            return
        } else if (extraSeconds > totalSeconds) {
            Timber.w("Remaining ExtraTime is more than expected duration, remaining: $extraSeconds, duration: $totalSeconds")
        }
        // Disposes any running countdown first so only one subscription updates the text.
        disposeExtraTime()
        showExtraTimeLoading()
        // Sets the text at once so the value is visible before the first tick.
        setExtraTimeText(formatCountdown(extraSeconds))
        setSheetExpanded(false)

        Timber.d("ExtraTime remaining seconds: $extraSeconds")
        // Ticks once a second and re-reads the stored extra time on every tick
        extraTimeDisposable = Observable.interval(1L, TimeUnit.SECONDS)
            .take(extraSeconds)
            .map { remainingFromExtraTime(it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onExtraTimeTick(totalSeconds, it) },
                { onExtraTimeError(it) },
                { onExtraTimeComplete() })
    }

    /** Calculates remaining seconds from extra time duration and creation timestamp. */
    private fun remainingSeconds(extraTime: ExtraTime?): Long {
        // A null extra time yields -1, which callers treat as expired.
        if (extraTime == null) return -1L
        // Works in whole seconds, with milliseconds truncated. For example, created at 1,000 s, 10
        // minutes long, and now at 1,300 s gives 1,000 + 600 - 1,300 = 300.
        return extraTime.createdAt.time / 1000 +
                extraTime.durationInMinutes * 60 -
                Date().time / 1000
    }

    //endregion

    //region Logic – awaiting vehicle resume

    /**
     * Shows the communicating state while the vehicle is being resumed.
     */
    private fun showResumed(tripId: String) {
        showCommunicating(tripId, null)
    }

    //endregion

    //region Logic – dismiss sheet

    /**
     * Requests the sheet to be hidden for the given screen tag.
     */
    private fun requestHide(reason: String) {
        hiddenScreenEvent.setValue(reason)
        busy.setValue(false)
    }

    //endregion

    //region Logic – pause info dialog display

    /**
     * Emits an event to display pause information.
     */
    private fun requestPauseInfo(ignorePauseTutorialShown: Boolean) {
        // handleInProgress calls this with false on every poll, so the dialog event repeats unless
        // the tutorial flag is set. handlePaused passes true and always emits.
        if (!pauseTutorialShown.get() || ignorePauseTutorialShown) {
            dialogEvent.setValue(true)
        }
    }

    //endregion

    //region Logic – pause requested

    /**
     * Shows the pause tutorial for the first few pauses, otherwise pauses the trip directly.
     */
    private fun onPauseRequested() {
        // The first three pause requests show the tutorial, and each showing is counted in
        // preferences. For example, a stored 2 shows the tutorial and stores 3, and the next
        // request pauses directly. apply() writes asynchronously.
        val numberOfPauseTutorialViewings =
            sharedPreferences.getInt("NUMBER_OF_PAUSE_TUTORIAL_VIEWINGS", 0)
        if (numberOfPauseTutorialViewings < 3) {
            // Suppresses the pause info dialog from in-progress polls until
            // onPauseTutorialFinished or onTutorialSkipped resets it.
            pauseTutorialShown.set(true)
            pauseInfoEvent.setValue(PauseInfo("PrePauseInfo"))
            sharedPreferences.edit()
                .putInt("NUMBER_OF_PAUSE_TUTORIAL_VIEWINGS", numberOfPauseTutorialViewings + 1)
                .apply()
        } else {
            pauseTrip()
        }
    }

    //endregion

    //region Polling – start

    /**
     * Starts periodic polling for trip updates and schedules failure-rate monitoring.
     */
    fun startTripPolling() {
        // compareAndSet makes repeated calls no-ops, so only one polling subscription and one
        // FailureRateMonitor exist at a time. stopPolling resets the flag so polling can start
        // again.
        if (!isPolling.compareAndSet(false, true)) {
            return
        }

        Timber.d("Trip updates polling initiated")
        // A fresh monitor replaces any earlier one, so results counted in a previous polling run
        // are dropped.
        failureRateMonitor =
            FailureRateMonitor(4, 2) { this.showPollError() }
        // The first tick fires immediately, then one tick every second.
        val timerObservable = Observable.interval(0L, 1L, TimeUnit.SECONDS, Schedulers.io())
        tripPollingDisposable = timerObservable
            .filter { this.hasActiveTrip() }
            .switchMap { this.fetchTripForPolling() }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ this.onPolledTrip(it) }, { this.onPollError(it) })

        tripActiveEvent.setValue(true)
    }

    /**
     * Shows a snackbar when the polling failure monitor reports too many failures.
     */
    private fun showPollError() {
        val message = Gestalt.current()
            .form(resources, Gestalt.TranslationId.TRIP_ERROR_POLL_FAILURE)
        // An empty translation shows no snackbar.
        if (message.isNotEmpty()) {
            snackbarEvent.setValue(SnackbarInfo(TextWithFormat(0, null, message), true))
        }
    }

    //endregion

    // ---------- Commands ----------

    /**
     * User tapped the pause/resume button; decides which command to issue.
     */
    fun onPauseButtonClicked() {
        // Only RESUMED and PAUSED react. Taps while IDLE or ENDED are ignored.
        if (tripState == TripLifecycleState.RESUMED) {
            pauseAction.setValue(false)
            onPauseRequested()
        } else if (tripState == TripLifecycleState.PAUSED) {
            pauseAction.setValue(false)
            resumeTrip()
        }
    }

    /**
     * Pauses the currently active trip.
     */
    private fun pauseTrip() {
        // Setting the lock flag before showing the communicating state keeps in-progress polls
        // from replacing it.
        isCommunicatingWithVehicleToLock.setValue(true)
        // An empty id is used only for the status log. The request takes its id from tripIdStream.
        val tripId = SessionState.instance.currentTrip?.id ?: ""
        showCommunicating(tripId, null)
        // A location must be present; otherwise !! throws before any request is sent. The location
        // is captured once, at the time of the call.
        val lastKnownLocation: UserLocation = locationRepository.currentLocation.value!!
        tripIdStream()
            .flatMap { currentTripId: String ->
                bysykkelService.pauseTrip(
                    currentTripId,
                    lastKnownLocation
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Trip> {
                override fun onSubscribe(disposable: Disposable) {
                    // Added to disposables so onCleared cancels the request if it is still in
                    // flight.
                    disposables.add(disposable)
                }

                override fun onSuccess(trip: Trip) {
                    Timber.d("Trip is paused")
                    isCommunicatingWithVehicleToLock.setValue(false)
                    // The server's trip replaces the cached one, so the next poll fetches with its
                    // fetch type.
                    SessionState.instance.setCurrentTrip(trip)
                    analytics.tripPaused(trip)
                }

                override fun onError(throwable: Throwable) {
                    Timber.e(throwable, "Could not pause the trip.")
                    isCommunicatingWithVehicleToLock.setValue(false)
                    toastEvent.setValue(
                        TextWithFormat(
                            R.string.error_could_not_pause_trip,
                            null,
                            null
                        )
                    )
                    networkErrorRepository.handleError(throwable)
                }
            })
    }

    /**
     * Resumes a previously paused trip.
     */
    private fun resumeTrip() {
        // Uses the unlock flag, which handlePaused checks, instead of the lock flag.
        isCommunicatingWithVehicleToUnlock.setValue(true)
        val tripId = SessionState.instance.currentTrip?.id ?: ""
        showCommunicating(tripId, null)
        val lastKnownLocation: UserLocation = locationRepository.currentLocation.value!!
        tripIdStream()
            .flatMap { currentTripId: String ->
                bysykkelService.resumeTrip(
                    currentTripId,
                    lastKnownLocation
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Trip> {
                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onSuccess(trip: Trip) {
                    Timber.d("Trip is resumed")
                    isCommunicatingWithVehicleToUnlock.setValue(false)
                    SessionState.instance.setCurrentTrip(trip)
                    analytics.tripResumed(trip)
                }

                override fun onError(throwable: Throwable) {
                    Timber.e(throwable, "Could not resume the trip.")
                    isCommunicatingWithVehicleToUnlock.setValue(false)
                    toastEvent.setValue(
                        TextWithFormat(
                            R.string.error_could_not_resume_trip,
                            null,
                            null
                        )
                    )
                    networkErrorRepository.handleError(throwable)
                }
            })
    }

    /** Yields the known trip ID, or asks the backend for it when none is known. */
    private fun tripIdStream(): Single<String> {
        // An empty id counts as unknown and triggers a backend lookup.
        val tripId = TripState.tripIdLive.value
        return if (!tripId.isNullOrEmpty()) Single.just(tripId) else bysykkelService.getActiveTripId()
    }

    /**
     * Requests the backend to end the trip virtually at the provided station.
     */
    fun onEndTripVirtually(remoteStationId: String) {
        isCommunicatingWithVehicleToLock.setValue(true)
        val tripId = SessionState.instance.currentTrip?.id ?: ""
        showCommunicating(tripId, null)
        val lastKnownLocation: UserLocation = locationRepository.currentLocation.value!!
        tripIdStream()
            .flatMap { currentTripId: String ->
                bysykkelService.endTripVirtually(
                    currentTripId,
                    remoteStationId,
                    lastKnownLocation
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Trip> {
                override fun onSubscribe(disposable: Disposable) {
                    disposables.add(disposable)
                }

                override fun onSuccess(trip: Trip) {
                    Timber.d("Trip is ended virtually")
                    isCommunicatingWithVehicleToLock.setValue(false)
                    SessionState.instance.setCurrentTrip(trip)
                    // The analytics event is sent only when the server reports an end station.
                    trip.endStationId?.let { analytics.tripEndedVirtually(it) }
                }

                override fun onError(throwable: Throwable) {
                    Timber.e(throwable, "Could not end trip virtually.")
                    isCommunicatingWithVehicleToLock.setValue(false)
                    // Only ERR_NO_AVAILABLE_DOCKS shows the server's localized text. Every other
                    // error shows the generic message.
                    if (throwable is UipPlatformError
                        && throwable.serverErrorCode == UipPlatformError.ServerErrorCode.ERR_NO_AVAILABLE_DOCKS
                    ) {
                        val text: String = throwable.getLocalizedErrorDescription(resources)
                        toastEvent.setValue(TextWithFormat(0, null, text))
                    } else {
                        toastEvent.setValue(
                            TextWithFormat(
                                R.string.something_went_wrong,
                                null,
                                null
                            )
                        )
                    }
                    networkErrorRepository.handleError(throwable)
                }
            })
    }

    //region Virtual unlock

    /**
     * Starts the unlock for the held station/category pair with the chosen virtual capability preference.
     */
    fun onVirtualUnlock(virtualCapable: Boolean) {
        // The pair is set only by onVirtualCapableCount when the station has virtually capable
        // vehicles, and is cleared once the unlock succeeds or fails.
        val stationId = pendingStationId
        val vehicleCategory = pendingVehicleCategory
        if (stationId != null && vehicleCategory != null) {
            startVirtualUnlock(stationId, vehicleCategory, virtualCapable)
        } else {
            Timber.w("Cannot unlock with virtual capability preference. Requested stationId or vehicleCategory is not set.")
        }
    }

    /** Checks how many virtually capable vehicles the station has before unlocking. */
    private fun requestVirtualUnlock(vehicleCategory: VehicleCategory, stationId: String) {
        // Without virtual capability the count request is skipped and a regular unlock starts.
        if (SessionState.instance.hasVirtualCapability) {
            val disposable = bysykkelService.getVirtuallyCapableVehiclesCount(stationId, vehicleCategory)
                .subscribe(
                    { virtuallyCapableVehiclesCount: Int ->
                        this.onVirtualCapableCount(
                            stationId,
                            vehicleCategory,
                            virtuallyCapableVehiclesCount
                        )
                    },
                    { throwable: Throwable ->
                        this.onVirtualCapableError(
                            stationId,
                            vehicleCategory,
                            throwable
                        )
                    })

            disposables.add(disposable)
        } else {
            startVirtualUnlock(stationId, vehicleCategory, false)
        }
    }

    /** Handles the response from the virtual capability check. */
    private fun onVirtualCapableCount(
        stationId: String,
        vehicleCategory: VehicleCategory,
        count: Int
    ) {
        // A positive count holds the pair and asks the user. The answer comes back through
        // onVirtualUnlock. A zero or negative count unlocks without virtual preference.
        if (count > 0) {
            pendingStationId = stationId
            pendingVehicleCategory = vehicleCategory
            virtualCapableEvent.setValue(true)
        } else {
            startVirtualUnlock(stationId, vehicleCategory, false)
        }
    }

    /** Falls back to a regular unlock when the virtual capability check fails. */
    private fun onVirtualCapableError(
        stationId: String,
        vehicleCategory: VehicleCategory,
        throwable: Throwable
    ) {
        Timber.w(throwable, "Could not fetch a umber of virtually capable bikes.")
        // A failed count check does not block the unlock; it falls back to a regular unlock.
        startVirtualUnlock(stationId, vehicleCategory, false)
    }

    /** Requests a vehicle unlock by category and preference for virtual capability. */
    @SuppressLint("BinaryOperationInTimber")
    private fun startVirtualUnlock(
        stationId: String,
        vehicleCategory: VehicleCategory,
        virtualCapable: Boolean
    ) {
        // startTrip runs first so the talking-to-vehicle title is shown while the request is
        // pending.
        startTrip(stationId)
        val lastKnownLocation: UserLocation = locationRepository.currentLocation.value!!
        val disposable = bysykkelService.unlockVehicleByCategory(stationId, vehicleCategory, lastKnownLocation, virtualCapable)
            .subscribe(
                { trip: Trip -> onVirtualTripStarted(vehicleCategory, trip) },
                { throwable: Throwable ->
                    onVirtualStartError(stationId, vehicleCategory, throwable)
                })

        disposables.add(disposable)
    }

    /** Handles successful trip start after an unlock request. */
    private fun onVirtualTripStarted(vehicleCategory: VehicleCategory, trip: Trip) {
        // The trip is stored before startTripPolling runs because fetchTripForPolling throws when
        // no trip is cached.
        trip.logExpiryTime(vehicleCategory)
        SessionState.instance.setCurrentTrip(trip)
        startTripPolling()
        showDismiss()
        clearPendingUnlock()
    }

    /** Handles failure when starting a trip after an unlock request. */
    private fun onVirtualStartError(
        stationId: String,
        vehicleCategory: VehicleCategory,
        throwable: Throwable
    ) {
        Timber.e(
            throwable,
            "Request to unlock a vehicle by category has failed (station id=$stationId, vehicleCategory=$vehicleCategory)."
        )
        showUnlockFailed(errorMessage(throwable))
        logUnlockError(throwable)
        // Clears the cached trip so neither polling nor restoreTripState acts on a trip that never
        // started.
        SessionState.instance.clearTrip()
        showDismiss()
        clearPendingUnlock()
        networkErrorRepository.handleError(throwable)
    }

    /** Forgets the station/category held for the virtual capability prompt. */
    private fun clearPendingUnlock() {
        pendingStationId = null
        pendingVehicleCategory = null
    }

    //endregion

    //region Polling – partial trip fetch

    /** Fetches a partial trip update and merges it with the cached trip. */
    private fun fetchPartialTrip(tripId: String): Observable<Trip> {
        // Partial updates need the cached trip. mergePartialTrip throws when it is missing.
        return bysykkelService.getPartialTrip(tripId)
            .map { partialTrip: PartialTrip -> this.mergePartialTrip(partialTrip) }
            .doOnError { throwable: Throwable ->
                this.onPartialTripError(throwable)
            }
            .onErrorResumeNext(Observable.empty())
    }

    /**
     * Updates the trip status UI and emits events based on the reported state.
     */
    private fun handleTripStatus(trip: Trip) {
        // A placeholder trip ends the local trip without any status screen.
        if (trip.isNonActivePlaceholder()) {
            clearTripAndStopPolling()
            tripActiveEvent.setValue(false)
            return
        }

        // The latest trip is stored before dispatching so the next poll and the handlers see it.
        // CANCELLED and COMPLETED then clear it again through clearTripAndStopPolling.
        SessionState.instance.setCurrentTrip(trip)
        publishTrip(trip)
        when (trip.tripStatus) {
            Trip.TripStatus.CANCELLED -> {
                showCancelled(trip.id)
                clearTripAndStopPolling()
            }

            Trip.TripStatus.COMPLETED -> {
                showCompleted(trip.id)
                clearTripAndStopPolling()
            }

            Trip.TripStatus.AWAITING_WAKE_EVENT -> showAwaitingWake(trip)
            Trip.TripStatus.AWAITING_INTERACTION_CONFIRMATION -> handleAwaitingConfirmation(trip)
            Trip.TripStatus.AWAITING_UNLOCK_INTERACTION -> showUnlockInteraction(trip)
            Trip.TripStatus.AWAITING_VEHICLE_SELECTION -> showSelectingVehicle(trip.id)
            Trip.TripStatus.AWAITING_VEHICLE_UNLOCK -> showAwaitingVehicleUnlock(trip)
            Trip.TripStatus.REMOVED_JAMMED -> showDockUnlockJammed(trip.id)
            Trip.TripStatus.BOLT_JAM_DURING_OPENING -> showRingLockUnlockIssue(trip.id)
            Trip.TripStatus.IN_PROGRESS -> handleInProgress(trip)
            Trip.TripStatus.ON_HOLD -> handlePaused(trip)
            Trip.TripStatus.AWAITING_VEHICLE_RESUME -> showResumed(trip.id)
            Trip.TripStatus.AWAITING_WAKE_EVENT_ON_RESUME -> showAwaitingWakeOnResume(trip.id)
            Trip.TripStatus.AWAITING_BOLT_LOCK_ARMED -> showLockWhenReady(trip.id)
            Trip.TripStatus.AWAITING_BOLT_LOCKED -> showLockNow(trip.id)
            Trip.TripStatus.AWAITING_VEHICLE_SELF_LOCK -> showLocking(trip.id)
            Trip.TripStatus.DOCKING_JAMMED -> showDockLockJammed(trip.id)
            Trip.TripStatus.BOLT_JAM_DURING_CLOSING -> showRingLockLockIssue(trip.id)
            // UNKNOWN is only logged. Any other unlisted value changes nothing.
            Trip.TripStatus.UNKNOWN -> Timber.e("Trip status is UNKNOWN, not reacting to it in the app UI.")
            else -> {}
        }
    }

    /** Clears trip state and stops polling. */
    private fun clearTripAndStopPolling() {
        SessionState.instance.clearTrip()
        stopPolling()
    }

    /** Prepares UI for starting a trip and waits for confirmation. */
    private fun startTrip(stationId: String) {
        // Forgets a screen hidden during an earlier trip so the new trip's screens show.
        hiddenLabel = ""
        showTitleText(
            Gestalt.current()
                .form(resources, Gestalt.TranslationId.TALKING_TO_VEHICLE)
        )
        showPauseIfAllowed()
        // Cancels an auto-hide left over from an earlier completed, cancelled or failed trip, so
        // it cannot hide the new trip's sheet 20 seconds later.
        disposeCountdown()
        logStatus("", "Trip starting")
        tripStartingEvent.setValue(TripStartingInfo(stationId, "Trip starting"))
    }

    /** Publishes trip lifecycle events depending on trip completeness. */
    private fun publishTrip(trip: Trip) {
        // An ended trip emits the completed event and marks the trip inactive. Otherwise the
        // active trip is republished on every poll.
        if (trip.isEnded) {
            completedTripEvent.setValue(trip)
            tripActiveEvent.setValue(false)
        } else {
            activeTripEvent.setValue(trip)
        }
    }

    /** Fetches the full trip representation from the backend. */
    private fun fetchFullTrip(tripId: String): Observable<Trip> {
        return bysykkelService.getTrip(tripId)
            .doOnError { throwable: Throwable ->
                this.onFullTripError(throwable)
            }
            .onErrorResumeNext(Observable.empty())
    }

    /** Handles a full trip fetch error. */
    private fun onFullTripError(throwable: Throwable) {
        failureRateMonitor?.addEntry(PollResult.FAILURE)
        Timber.w("Error on fetching full trip (remote): " + causeMessage(throwable))
        networkErrorRepository.handleError(throwable)
    }

    /** Updates battery charge visuals when the trip reports a charge percentage. */
    private fun updateBattery(trip: Trip) {
        // A missing charge leaves the previous battery display as it was.
        if (trip.vehicleBatteryCharge != null) {
            val batteryCharge = trip.vehicleBatteryCharge!!
            updateBatteryPercent(batteryCharge)
        }
    }

    /** Handles trip status changes while the trip is in progress. */
    private fun handleInProgress(trip: Trip) {
        // While a pause or virtual end is in flight, in-progress polls leave the communicating
        // screen untouched. pauseTrip and onEndTripVirtually set this flag and clear it on success
        // or error. resetBusy also clears it.
        if (isCommunicatingWithVehicleToLock.value!!) return

        requestPauseInfo(false)
        val session = SessionState.instance
        val activeState = trip.currentActiveState
        when (activeState) {
            Trip.ActiveState.ACTIVE_JUST_STARTED -> {
                // A just-started trip shows a fixed title. An active trip shows the duration plus
                // the metered cost. Other active states are only logged.
                showResumedState(PriceFormatter.describeTripCost(resources, trip), computePauseState(trip, session))
                updateBattery(trip)
                showPauseIfAllowed()
            }

            Trip.ActiveState.ACTIVE -> {
                val suffix = statusSuffix(trip)
                showActiveState(
                    ridingForSomeTimeText(trip.activeTripDurationSeconds) + suffix,
                    PriceFormatter.describeTripCost(resources, trip),
                    computePauseState(trip, session)
                )
                updateBattery(trip)
                showPauseIfAllowed()
            }

            else -> {}
        }
        logStatus(trip.id, "Derived: " + activeState)
    }

    /** Handles trip status for the paused state. */
    private fun handlePaused(trip: Trip) {
        // While a resume is in flight, paused polls leave the communicating screen untouched.
        // resumeTrip clears this flag on success or error.
        if (isCommunicatingWithVehicleToUnlock.value!!) return

        // Builds "<paused>. <riding for …>" plus the statusSuffix, if any.
        val paused: String = resources.getString(R.string.paused) + ". " +
                ridingForSomeTimeText(trip.activeTripDurationSeconds) +
                statusSuffix(trip)
        val cost: String = PriceFormatter.describeTripCost(resources, trip)
        val unlockLabel: String =
            Gestalt.current().form(resources, Gestalt.TranslationId.UNLOCK_VEHICLE)
        requestPauseInfo(true)
        showPausedState(paused, cost, unlockLabel)
        updateBattery(trip)
        showPauseIfAllowed()
        logStatus(trip.id, "Paused")
    }

    //endregion

    //region Logic – awaiting wake event on resume

    /** Asks the user to hold the button to wake the vehicle when resuming. */
    private fun showAwaitingWakeOnResume(tripId: String) {
        showTitleText(
            Gestalt.current()
                .form(resources, Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON)
        )
        showIfChanged(tripId, "Awaiting wake on resume") {
            virtualDockEvent.setValue(
                VirtualDockInfo(
                    "Awaiting wake on resume"
                )
            )
        }
    }

    /**
     * Sets the pending pause flag when pausing is allowed.
     */
    private fun showPauseIfAllowed() {
        // pendingPause is only ever set here, and only when setPauseEnabled(true) was called.
        // onHideTick clears it.
        if (pauseAllowed) {
            pendingPause.setValue(true)
        }
    }

    /** Shows the dock unlock jam illustration. */
    private fun showDockUnlockJammed(tripId: String) {
        val title: String = resources.getString(R.string.retry_undock_title)
        val description: String = resources.getString(R.string.retry_undock_paragraph)
        showTitleText(title)
        showIfChanged(tripId, "Physical dock jammed (unlocking)") {
            unlockFailedEvent.setValue(
                TripIllustrationInfo(
                    TripIllustrationType.DOCK_UNLOCKING_JAMMED,
                    title,
                    description,
                    "Physical dock jammed (unlocking)",
                    false
                )
            )
        }
    }

    //endregion

    //region Logic – pause state computation

    /** Computes whether the pause action is shown and whether it is enabled. */
    private fun computePauseState(trip: Trip, session: SessionState): PauseState {
        // noNearbyStations is evaluated only when pausing is possible, so the location lookup is
        // skipped otherwise.
        val pauseEnabled = canPause(trip, session)
        val noNearbyStations = pauseEnabled && isNoNearbyStations
        return PauseState(pauseEnabled, noNearbyStations)
    }

    /** Determines whether the trip can be paused. */
    private fun canPause(trip: Trip, session: SessionState): Boolean =
        session.featureToggles.pauseTripEnabled &&
                trip.tripStatus == Trip.TripStatus.IN_PROGRESS &&
                trip.isVehicleVirtuallyCapable

    /** Checks whether no nearby station is within lock bounds of a fresh, accurate location. */
    private val isNoNearbyStations: Boolean
        get() {
            // The !! requires a current location.
            val location: UserLocation = locationRepository.currentLocation.value!!
            // A stale or inaccurate location counts as "stations nearby", which keeps pauseAction
            // false.
            if (!location.isFresh() || !location.isAccurate()) return false

            // Up to three nearest stations are checked. An empty result counts as no nearby
            // station.
            val nearest: List<Station> = stationsRepository.getNearestStations(3, location)
            if (nearest.isEmpty()) return true

            for (station in nearest) {
                if (stationsRepository.isWithinLockBounds(station)) {
                    return false
                }
            }
            return true
        }

    //endregion

    //region Logic – trip status text

    /** Builds a suffix describing metered cost, if available. */
    private fun statusSuffix(trip: Trip): String =
        PriceFormatter.formatMeteredCost(trip).let { if (it.isNotEmpty()) ": $it" else "" }

    /**
     * Builds text describing how long the trip has been active.
     */
    private fun ridingForSomeTimeText(activeTripDurationSeconds: Long): String {
        return resources.getString(
            Gestalt.current()
                .translationIdToStringRes(Gestalt.TranslationId.TRIP_RIDING_FOR_SOME_TIME),
            arrayOf(TimeFormats.formatDurationFromResources(resources, activeTripDurationSeconds, false))
        )
    }

    //endregion

    //region Logic – sheet states

    /** Shows the state of a trip that has just started. */
    private fun showResumedState(cost: String, pauseState: PauseState) {
        title.setValue(TextWithFormat(R.string.enjoy_your_trip, null, null))
        pauseEnabledLive.setValue(true)
        subtitle.setValue(cost)
        tripState = TripLifecycleState.RESUMED
        actionPending.setValue(false)
        busy.setValue(false)
        showPauseState(pauseState)
    }

    /** Shows the state of an active trip. */
    private fun showActiveState(title: String, cost: String, pauseState: PauseState) {
        this.title.setValue(TextWithFormat(0, null, title))
        pauseEnabledLive.setValue(true)
        subtitle.setValue(cost)
        tripState = TripLifecycleState.RESUMED
        actionPending.setValue(false)
        busy.setValue(false)
        showPauseState(pauseState)
    }

    /** Shows or hides the pause action according to the computed pause state. */
    private fun showPauseState(pauseState: PauseState) {
        if (pauseState.pauseEnabled) {
            pauseVisible.setValue(true)
            // The pause action is flagged only when no station within lock bounds is nearby.
            pauseAction.setValue(pauseState.noNearbyStations)
            pauseLabel.setValue(TextWithFormat(R.string.pause_trip, null, null))
        } else {
            pauseVisible.setValue(false)
            pauseAction.setValue(false)
        }
    }

    /** Shows the paused UI state. */
    private fun showPausedState(title: String, cost: String, unlock: String) {
        this.title.setValue(TextWithFormat(0, null, title))
        pauseEnabledLive.setValue(true)
        subtitle.setValue(cost)
        tripState = TripLifecycleState.PAUSED
        actionPending.setValue(false)
        busy.setValue(false)
        pauseVisible.setValue(true)
        pauseLabel.setValue(TextWithFormat(0, null, unlock))
        // A paused trip always flags the action, and the button carries the unlock label.
        pauseAction.setValue(true)
    }

    //endregion

    //region Logic – communicating with vehicle

    /** Shows a generic communicating state. */
    private fun showCommunicating(tripId: String, message: String?) {
        var targetText = message
        if (targetText == null) {
            targetText = Gestalt.current()
                .form(resources, Gestalt.TranslationId.TALKING_TO_VEHICLE)
        }
        showIdleWithTitle(targetText)
        // Also cancels a pending auto-hide, so a communicating screen is not hidden by an earlier
        // scheduleHide.
        disposeCountdown()
        val text = targetText
        // Uses showWithLog, so the communicating event is emitted on every call, even when
        // hiddenLabel matches.
        showWithLog(tripId, "Communicating") {
            vehicleCommEvent.setValue(VehicleCommInfo(TextWithFormat(0, null, text), "Communicating"))
        }
    }

    /**
     * Shows that a vehicle is being selected.
     */
    private fun showSelectingVehicle(tripId: String) {
        showCommunicating(
            tripId,
            Gestalt.current()
                .form(resources, Gestalt.TranslationId.SELECTING_VEHICLE)
        )
    }

    /** Shows that the vehicle is locking itself. */
    private fun showLocking(tripId: String) {
        showCommunicating(tripId, resources.getString(R.string.locking))
    }

    /** Shows the title text while the vehicle is being talked to. */
    private fun showIdleWithTitle(text: String) {
        title.setValue(TextWithFormat(0, null, text))
        pauseEnabledLive.setValue(false)
        pauseVisible.setValue(false)
        tripState = TripLifecycleState.IDLE
        // The communicating state marks an action as pending. showTitleText clears it.
        actionPending.setValue(true)
        busy.setValue(false)
        hideBattery()
    }

    //endregion

    //region Logic – title only

    /**
     * Updates the sheet UI to show a generic title and hide pause actions.
     */
    private fun showTitleText(text: String) {
        title.setValue(TextWithFormat(0, null, text))
        pauseEnabledLive.setValue(false)
        tripState = TripLifecycleState.IDLE
        pauseVisible.setValue(false)
        actionPending.setValue(false)
        busy.setValue(false)
        hideBattery()
    }

    /** Hides the battery ring. */
    private fun hideBattery() {
        batteryVisible.setValue(false)
    }

    //endregion

    //region Polling – stop

    /** Disposes the trip polling subscription. */
    private fun stopPolling() {
        // Safe to call when not polling: the log is skipped, and the flag reset lets
        // startTripPolling run again.
        if (isPolling.get()) {
            Timber.d("Stopping trip updates polling")
        }
        tripPollingDisposable?.dispose()
        isPolling.set(false)
    }

    /**
     * Generates a readable error string from the thrown exception.
     */
    private fun errorMessage(throwable: Throwable): String {
        var message = throwable.getErrorMessageFromResources(resources)

        // Super users get the raw error appended. A throwable with no message appends "null".
        if (SessionState.instance.isSuperUser) {
            val messageOrString = if (throwable is UipPlatformError)
                throwable.toString() else throwable.message
            message += "\nSuperpowers: $messageOrString"
        }
        return message
    }

    /** Formats seconds as minutes and seconds. */
    private fun formatCountdown(totalSeconds: Long): String {
        // For example, 125 gives "02:05". Minutes are not capped, so 3,600 gives "60:00".
        return String.format(
            Locale.getDefault(),
            "%02d:%02d",
            totalSeconds / 60,
            totalSeconds % 60
        )
    }

    /** Called when the auto-hide timer fires. */
    private fun onHideTick(tag: String) {
        // pendingPause is cleared before the sheet is hidden.
        pendingPause.setValue(false)
        requestHide(tag)
    }

    //endregion

    //region Foreground restore

    /**
     * Restores UI/polling when the app returns to the foreground.
     */
    fun restoreTripAndExtraTime() {
        // Trip state is restored before extra time. Without stored extra time, the sheet is
        // expanded and the countdown hidden.
        restoreTripState()
        val extraTime: ExtraTime? = SessionState.instance.extraTime
        if (extraTime != null) {
            showExtraTime(extraTime)
        } else {
            hideExtraTime()
            setSheetExpanded(true)
        }
    }

    /** Shows the ended trip UI or restarts polling for the cached trip. */
    private fun restoreTripState() {
        val trip = SessionState.instance.currentTrip
        if (trip == null) {
            return
        }

        // An ended status without endedAt does not count as ended and falls through to polling.
        if (isEndedStatus(trip.tripStatus) && trip.endedAt != null) {
            Timber.d("Trip has ended in background, showing relevant UI...")
            when (trip.tripStatus) {
                Trip.TripStatus.CANCELLED -> {
                    showCancelled(trip.id)
                    clearTripAndStopPolling()
                }

                Trip.TripStatus.COMPLETED -> {
                    showCompleted(trip.id)
                    clearTripAndStopPolling()
                }

                else -> Timber.wtf("Unexpected: trip status is one of `ended`, but not handled.")
            }
        } else {
            // This is a no-op when polling is already running.
            startTripPolling()
        }
    }

    /** Returns true when the status represents a completed or cancelled trip. */
    private fun isEndedStatus(status: Trip.TripStatus?): Boolean =
        status == Trip.TripStatus.CANCELLED || status == Trip.TripStatus.COMPLETED

    //endregion

    //region Logic – jams

    /** Shows the ring lock unlocking jam illustration. */
    private fun showRingLockUnlockIssue(tripId: String) {
        val title: String = resources.getString(R.string.ringlock_issue_please_check)
        val description: String = resources.getString(R.string.ringlock_issue_during_unlock)
        showTitleText(title)
        showIfChanged(tripId, "Ring lock jammed (unlocking)") {
            unlockFailedEvent.setValue(
                TripIllustrationInfo(
                    TripIllustrationType.RING_LOCK_UNLOCKING_JAMMED,
                    title,
                    description,
                    "Ring lock jammed (unlocking)",
                    false
                )
            )
        }
    }

    /** Shows the ring lock locking jam illustration. */
    private fun showRingLockLockIssue(tripId: String) {
        val title: String = resources.getString(R.string.ringlock_issue_please_check)
        val description: String = resources.getString(R.string.ringlock_issue_during_lock)
        showTitleText(title)
        showIfChanged(tripId, "Ring lock jammed (locking)") {
            unlockFailedEvent.setValue(
                TripIllustrationInfo(
                    TripIllustrationType.RING_LOCK_LOCKING_JAMMED,
                    title,
                    description,
                    "Ring lock jammed (locking)",
                    false
                )
            )
        }
    }

    /** Asks the user to retry docking when the physical dock jams. */
    private fun showDockLockJammed(tripId: String) {
        val title: String = resources.getString(R.string.retry_docking_title)
        val description: String = resources.getString(R.string.retry_docking_paragraph)
        showTitleText(title)
        showIfChanged(tripId, "Physical dock jammed (locking)") {
            unlockFailedEvent.setValue(
                TripIllustrationInfo(
                    TripIllustrationType.DOCK_LOCKING_JAMMED,
                    title,
                    description,
                    "Physical dock jammed (locking)",
                    false
                )
            )
        }
    }

    //endregion

    //region Logic – awaiting ring lock armed

    /** Shows the illustration while waiting for the ring lock to be armed. */
    private fun showLockWhenReady(tripId: String) {
        val title: String =
            Gestalt.current().form(resources, Gestalt.TranslationId.TRIP_LOCK_WHEN_READY)
        showTitleText(title)
        val description: String = resources.getString(R.string.lights_will_animate_when_ready)
        showWithLog(tripId, "Awaiting ring lock armed") {
            unlockFailedEvent.setValue(
                TripIllustrationInfo(
                    TripIllustrationType.AWAITING_RING_LOCK_ARMED,
                    title,
                    description,
                    "Awaiting ring lock armed",
                    false
                )
            )
        }
    }

    //endregion

    //region Logic – trip completed

    /**
     * Marks the sheet busy and requests the completed trip screen.
     */
    fun showTripCompleted() {
        busy.setValue(true)
        screenTitleEvent.setValue("Trip completed successfully")
    }

    /** Shows the completed trip UI and logs it. */
    private fun showCompleted(tripId: String) {
        // Clears both communicating flags so the visibility mediator turns false.
        resetBusy()
        showTitleText(
            Gestalt.current()
                .form(resources, Gestalt.TranslationId.TRIP_VEHICLE_RETURNED)
        )
        markTripEnded()
        // scheduleHide runs even when the summary event was suppressed as hidden.
        showIfChanged(tripId, "Trip completed successfully") {
            tripCompletedEvent.setValue(TripSummaryInfo(tripId, "Trip completed successfully"))
        }
        scheduleHide("Trip completed successfully")
    }

    //endregion

    //region Logic – trip cancelled

    /** Shows the cancelled trip UI and logs it. */
    private fun showCancelled(tripId: String) {
        resetBusy()
        val title: String = resources.getString(R.string.error_trip_cancelled_title)
        showTitleText(title)
        markTripEnded()
        // The description depends on the cancel reason held by TripStateTracker.
        val description: String = if (TripStateTracker.getCancelReason()
            == TripStateTracker.CancelReason.CANCEL_BECAUSE_NOT_PICKED_UP
        )
            resources.getString(R.string.error_vehicle_not_picked_up_description)
        else resources.getString(R.string.error_trip_cancelled_description)

        showIfChanged(tripId, "Trip cancelled") {
            unlockFailedEvent.setValue(
                TripIllustrationInfo(
                    TripIllustrationType.TRIP_CANCELLED,
                    title,
                    description,
                    "Trip cancelled",
                    true
                )
            )
        }
        scheduleHide("Trip cancelled")
    }

    /** Schedules the sheet to hide after 20 seconds. */
    private fun scheduleHide(tag: String) {
        // Fires once after 20 seconds. disposeCountdown and onCleared cancel it.
        countdownDisposable = Single.timer(20L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onHideTick(tag) }
    }

    /** Clears the flags for communicating with the vehicle. */
    private fun resetBusy() {
        isCommunicatingWithVehicleToLock.setValue(false)
        isCommunicatingWithVehicleToUnlock.setValue(false)
    }

    /** Marks the trip as ended and hides the battery ring. */
    private fun markTripEnded() {
        tripState = TripLifecycleState.ENDED
        hideBattery()
    }

    //endregion

    //region Logic – unlock failed

    /** Shows the unlock failure illustration and schedules the sheet to hide. */
    private fun showUnlockFailed(errorMessage: String?) {
        val title: String = resources.getString(R.string.unlock_failed)
        showTitleText(title)
        // A null or blank message falls back to the translated retry text.
        val description: String = if (errorMessage.isNullOrBlank())
            Gestalt.current().form(resources, Gestalt.TranslationId.TRIP_ERROR_UNLOCK_FAILED_PLEASE_RETRY)
        else errorMessage
        // An empty trip id is logged because no trip exists when the unlock fails.
        logStatus("", "Starting trip failed")
        unlockFailedEvent.setValue(
            TripIllustrationInfo(
                TripIllustrationType.UNLOCK_FAILED,
                title,
                description,
                "Starting trip failed",
                false
            )
        )
        scheduleHide("Starting trip failed")
    }

    //endregion

    //region Logic – awaiting wake event / unlock interaction

    /** Asks the user to wake the vehicle at a virtual station or press the dock button. */
    private fun showAwaitingWake(trip: Trip) {
        if (trip.startingAtVirtualStation) {
            showTitleText(
                Gestalt.current()
                    .form(resources, Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON)
            )
            showIfChanged(trip.id, "Awaiting wake event (virtual dock)") {
                virtualDockEvent.setValue(VirtualDockInfo("Awaiting wake event (virtual dock)"))
            }
        } else {
            val template: Int = Gestalt.current().translationIdToStringRes(
                Gestalt.TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON
            )
            // A missing dock number is shown as an empty string here, but as "?" in the pickup
            // text.
            showTitleText(resources.getString(template, arrayOf(trip.dockNumber ?: "")))
            showIfChanged(trip.id, "Awaiting wake event (physical dock)") {
                physicalDockEvent.setValue(PhysicalDockInfo("Awaiting wake event (physical dock)"))
            }
        }
    }

    /** Asks the user to hold the vehicle button or press the dock button to unlock. */
    private fun showUnlockInteraction(trip: Trip) {
        if (trip.startingAtVirtualStation) {
            showTitleText(
                Gestalt.current()
                    .form(resources, Gestalt.TranslationId.UNLOCK_VEHICLE_BY_HOLDING_THE_BUTTON)
            )
            // Unlock interaction screens always re-emit, even if the user hid them, unlike the
            // wake screens above, which use showIfChanged.
            showWithLog(trip.id, "Awaiting unlock interaction (virtual dock)") {
                virtualDockEvent.setValue(VirtualDockInfo("Awaiting unlock interaction (virtual dock)"))
            }
        } else {
            val template: Int = Gestalt.current().translationIdToStringRes(
                Gestalt.TranslationId.UNLOCK_GO_TO_DOCK_AND_PRESS_BUTTON
            )
            showTitleText(resources.getString(template, arrayOf(trip.dockNumber ?: "")))
            showWithLog(trip.id, "Awaiting unlock interaction (physical dock)") {
                physicalDockEvent.setValue(PhysicalDockInfo("Awaiting unlock interaction (physical dock)"))
            }
        }
    }

    //endregion

    //region Logic – awaiting vehicle unlock

    /** Asks the user to pick up the unlocked vehicle. */
    private fun showAwaitingVehicleUnlock(trip: Trip) {
        if (trip.startingAtVirtualStation) {
            showTitleText(unlockPickupText(trip))
            showWithLog(trip.id, "Awaiting vehicle unlock (virtual dock)") {
                virtualDockEvent.setValue(
                    VirtualDockInfo(
                        "Awaiting vehicle unlock (virtual dock)"
                    )
                )
            }
        } else {
            val template: Int = Gestalt.current().translationIdToStringRes(
                Gestalt.TranslationId.UNLOCK_PICKUP_VEHICLE_FROM_DOCK
            )
            showTitleText(
                resources.getString(
                    template,
                    arrayOf(trip.dockNumber ?: "?")
                )
            )
            showWithLog(trip.id, "Awaiting vehicle unlock (physical dock)") {
                physicalDockEvent.setValue(
                    PhysicalDockInfo(
                        "Awaiting vehicle unlock (physical dock)"
                    )
                )
            }
        }
    }

    /** Returns the pickup text naming the vehicle. */
    private fun unlockPickupText(trip: Trip): String {
        return resources.getString(
            Gestalt.current()
                .translationIdToStringRes(Gestalt.TranslationId.UNLOCK_PICKUP_NAMED_VEHICLE),
            arrayOf(trip.vehicleDescription)
        )
    }

    //endregion

    //region Status logging

    /** Logs a trip status label. */
    private fun logStatus(tripId: String, label: String) {
        TripStatusLogger.log(tripId, label)
    }

    /**
     * Runs the action and logs the label unless the label was explicitly hidden.
     */
    private fun showIfChanged(tripId: String, label: String, action: () -> Unit) {
        // When the label equals the explicitly hidden one, the screen is not re-emitted even
        // though polling repeats it every second. Any other label clears hiddenLabel, so the
        // hidden screen can appear again after the status has changed. For example, after hiding
        // "Trip cancelled", repeated "Trip cancelled" statuses are skipped. A "Communicating"
        // status in between does not reset it, because that path uses showWithLog.
        if (hiddenLabel != label) {
            hiddenLabel = ""
            showWithLog(tripId, label, action)
        }
    }

    /**
     * Runs the UI code immediately and logs the status label.
     */
    private fun showWithLog(tripId: String, label: String, action: () -> Unit) {
        action()
        logStatus(tripId, label)
    }

    //endregion

    //region Helpers

    /** Disposes the auto-hide countdown. */
    private fun disposeCountdown() {
        if (countdownDisposable != null) countdownDisposable!!.dispose()
    }

    /** Returns the cause's message, or the throwable's description when there is no cause. */
    private fun causeMessage(throwable: Throwable): String? {
        val cause: Throwable? = throwable.cause
        // Prefers the cause's message. Without a cause, the full description of the throwable is
        // used.
        return if (cause != null) cause.message else throwable.toString()
    }

    /** Handles a partial trip fetch error. */
    private fun onPartialTripError(throwable: Throwable) {
        failureRateMonitor?.addEntry(PollResult.FAILURE)
        Timber.w("Error on fetching partial trip (remote): " + causeMessage(throwable))
        networkErrorRepository.handleError(throwable)
    }

    /**
     * Hides the extra time UI components.
     */
    private fun hideExtraTime() {
        extraTimeVisible.setValue(false)
    }

    /**
     * Expands or collapses the sheet and updates collapsed visibility.
     */
    private fun setSheetExpanded(expand: Boolean) {
        // Both values receive the same flag.
        sheetExpanded.setValue(expand)
        collapsed.setValue(expand)
    }

    /**
     * Shows the extra-time UI.
     */
    private fun showExtraTimeLoading() {
        extraTimeVisible.setValue(true)
    }

    /**
     * Updates the extra-time countdown text.
     */
    private fun setExtraTimeText(text: String) {
        // The countdown text is passed as a format argument of the string resource.
        extraTime.setValue(TextWithFormat(R.string.additional_minutes_extra_time_countdown, arrayOf(text), null))
    }

    /** Disposes the extra-time countdown. */
    private fun disposeExtraTime() {
        if (extraTimeDisposable != null) extraTimeDisposable!!.dispose()
    }

    //endregion

    //region Extra time countdown

    /** Merges a partial trip update into the cached trip. */
    private fun mergePartialTrip(partialTrip: PartialTrip): Trip {
        val cached = SessionState.instance.currentTrip
        val updated = cached?.updateTripFromPartial(partialTrip)

        return updated ?: error("Can't update trip as cached one is null")
    }

    /** Remaining time (in seconds) based on local clock; negative means expired. */
    private fun remainingFromExtraTime(tick: Long): Long =
        remainingSeconds(SessionState.instance.extraTime)

    /** Updates the countdown text for one tick, stopping the countdown when the value is out of range. */
    private fun onExtraTimeTick(duration: Long, remaining: Long) {
        val text: String
        // Negative means expired: the stored extra time is cleared and the countdown is stopped.
        // Zero still shows "00:00".
        if (remaining < 0L) {
            Timber.w("Remaining extra time is negative: $remaining")
            SessionState.instance.setExtraTime(null)
            hideExtraTime()
            setSheetExpanded(true)
            disposeExtraTime()
            text = "--:--"
        } else if (remaining <= duration) {
            text = formatCountdown(remaining)
        } else {
            Timber.w("Remaining extra time more than duration")
            hideExtraTime()
            setSheetExpanded(true)
            disposeExtraTime()
            text = "--:--"
        }
        // The text is set even after hiding, so the hidden view holds "--:--".
        setExtraTimeText(text)
    }

    /** Handles any error from the extra-time stream. */
    private fun onExtraTimeError(throwable: Throwable) {
        Timber.w("Extra time counter error")
        setSheetExpanded(true)
    }

    /** Called when extra time reaches zero. */
    private fun onExtraTimeComplete() {
        Timber.d("Extra time counter complete")
        // Completion clears the stored extra time so restoreTripAndExtraTime does not restart it.
        SessionState.instance.setExtraTime(null)
        hideExtraTime()
        setSheetExpanded(true)
    }

    //endregion

    /**
     * Updates the battery ring visuals for the given percentage.
     */
    private fun updateBatteryPercent(percentage: Int) {
        // Clamped to 0..100, then scaled to 0..10,000. For example, 50 gives 5,000, 150 gives
        // 10,000 and -5 gives 0.
        val normalized = min(
            100,
            max(
                0,
                percentage
            )
        )
        val progress = (normalized / 100.0 * 10_000).toInt()
        battery.setValue(progress)
        batteryVisible.setValue(true)
    }

    /** Logs the unlock error as an analytics event. */
    private fun logUnlockError(throwable: Throwable) {
        // Non-platform errors are logged under one fixed code.
        val errorCode = if (throwable is UipPlatformError) {
            throwable.serverErrorCode.toString()
        } else {
            "Unlock error - Unknown error"
        }
        analytics.trackEvent("Unlock", errorCode)
    }

    /**
     * Starts the trip at the station picked in vehicle selection.
     */
    fun onVehicleSelectionStation(stationId: String) {
        // An unknown station is only logged; the UI is left unchanged.
        if (stationsRepository.getStation(stationId) == null) {
            Timber.w("Could not start trip after vehicle selection as station is undefined.")
        } else {
            startTrip(stationId)
        }
    }

    /** Stops the extra-time countdown and trip polling. */
    fun stopAllPolling() {
        disposeExtraTime()
        stopPolling()
    }

    // ---------- Lifecycle ----------

    /** Reacts to changes in the active trip identifier. */
    fun onTripIdChanged(tripId: String?) {
        Timber.d("onTripIdChanged: $tripId")
        // A known id restores the trip, either showing the ended screen or resuming polling. A
        // null id only stops polling.
        if (tripId != null) {
            restoreTripState()
        } else {
            stopPolling()
        }
    }

    /**
     * Notifies the UI that any current trip interaction should be dismissed.
     */
    private fun showDismiss() {
        dismissEvent.setValue(true)
        // An unlock attempt ends here (trip started, start refused or failed, vehicle dialog or
        // receipt left) or goes on in the vehicle list: the station sheet may unlock again.
        refresh()
    }

    /** Hides the vehicle selection screen. */
    fun onVehicleSelectionCancelled() {
        requestHide("VehicleSelection")
    }

    /** Hides the given screen, or the last logged one when none is given. */
    fun tagChanged(tag: String?) {
        requestHide(tag ?: TripStatusLogger.lastStatus())
    }

    /** Hides the last logged screen and keeps it from being shown again until the status changes. */
    fun onExplicitlyHidden() {
        // Records the current screen label so showIfChanged suppresses it until a different label
        // is shown.
        hiddenLabel = TripStatusLogger.lastStatus()
        Timber.d("Explicitly hidden: $hiddenLabel")
        requestHide(hiddenLabel)
    }

    /**
     * Dismisses the current trip interaction on user request.
     */
    fun onDismissRequested() {
        showDismiss()
    }

    /** Opens vehicle selection or starts the unlock for the given station and category. */
    fun onVehicleUnlockRequested(
        remoteStationId: String,
        vehicleCategory: VehicleCategory
    ) {
        val station = stationsRepository.getStation(remoteStationId)
        if (station == null) {
            Timber.w("Cannot request vehicle unlock. No station found by id $remoteStationId.")
            showDismiss()
            return
        }

        // When vehicle requests are enabled for the station type, vehicle selection opens instead.
        // Its result returns through onVehicleSelectionStation. Otherwise the unlock needs
        // connectivity.
        if (SessionState.instance.featureToggles.isRequestVehicleEnabled(station.type)) {
            showDismiss()
            virtualUnlockEvent.setValue(
                VehicleSelectionInfo(remoteStationId, vehicleCategory, "VehicleSelection")
            )
        } else if (ConnectivityState.isConnected()) {
            requestVirtualUnlock(vehicleCategory, remoteStationId)
        } else {
            Timber.d("No network. Cannot request vehicle unlock.")
            snackbarEvent.setValue(
                SnackbarInfo(
                    TextWithFormat(
                        R.string.reachability_no_connection,
                        null,
                        null
                    ),
                    true
                )
            )
        }
    }

    /**
     * Shows the illustration while waiting for the ring lock to be locked.
     */
    private fun showLockNow(tripId: String) {
        val title: String =
            Gestalt.current().form(resources, Gestalt.TranslationId.TRIP_LOCK_NOW)
        showTitleText(title)
        showWithLog(tripId, "Awaiting ring lock locked") {
            unlockFailedEvent.setValue(
                TripIllustrationInfo(
                    TripIllustrationType.AWAITING_RING_LOCK_LOCKED,
                    title,
                    "",
                    "Awaiting ring lock locked",
                    false
                )
            )
        }
    }

    /** Starts the trip at the start station once the interaction is awaiting confirmation. */
    @SuppressLint("BinaryOperationInTimber")
    private fun handleAwaitingConfirmation(trip: Trip) {
        val stationId = trip.startStationId
        if (stationsRepository.getStation(stationId) == null) {
            Timber.w("Could not handle awaiting_interaction_confirmation event - station with id $stationId is not found.")
        } else {
            startTrip(stationId!!)
        }
    }

    //region Sub screens and tutorial

    /** Hides the last logged screen and opens the given sub screen. */
    fun onSubScreen(subScreen: String) {
        hiddenScreenEvent.setValue(TripStatusLogger.lastStatus())
        tutorialEvent.setValue(SubScreenInfo(subScreen))
    }

    /** Marks the tutorial as finished and triggers the pause flow. */
    fun onPauseTutorialFinished() {
        // The flag is reset before pausing so later in-progress polls may request pause info
        // again.
        pauseTutorialShown.set(false)
        pauseTrip()
        hiddenScreenEvent.setValue("PrePauseInfo")
    }

    /** Resets tutorial state when the user skips the tutorial. */
    fun onTutorialSkipped() {
        pauseTutorialShown.set(false)
    }

    /** Emits the trip ended event when the trip has ended. */
    fun showTripEnded() {
        // The ended event is emitted only after markTripEnded.
        if (tripState == TripLifecycleState.ENDED) {
            tripEndedEvent.setValue(
                TripSummaryInfo(
                    "ignore",
                    TripStatusLogger.lastStatus()
                )
            )
        }
    }

    //endregion

    /** Hides the last logged screen. */
    fun onHiddenReset() {
        hiddenScreenEvent.setValue(TripStatusLogger.lastStatus())
    }

    /** Sets whether pausing is permitted. */
    fun setPauseEnabled(enabled: Boolean) {
        pauseAllowed = enabled
    }

    //region Screen buttons

    /**
     * The virtual dock screen's hold button. Neither TripRepository nor GraphQlApiClient has a
     * wake or dock call, so the tap asks for the trip's state at once, as a poll does, and the
     * screen moves on as soon as the backend has the vehicle's answer.
     */
    fun onDockClick() {
        Timber.d("Dock button clicked; fetching the trip")
        fetchTripNow()
    }

    /**
     * The physical dock screen's primary button. As with onDockClick, the tap asks for the trip's
     * state at once, so the screen moves on as soon as the backend has the dock's answer.
     */
    fun onPrimaryActionClicked() {
        Timber.d("Physical dock primary action clicked; fetching the trip")
        fetchTripNow()
    }

    /** Fetches and handles the trip as one poll does, without waiting for the next one. */
    private fun fetchTripNow() {
        if (hasActiveTrip()) {
            disposables.add(fetchTripForPolling().subscribe({ onPolledTrip(it) }, { onPollError(it) }))
        }
    }

    /**
     * The receipt's "contact us" action (INVALID_AMOUNT, FRAUDULENT). requestEvent opens help.
     */
    fun onRetryEvent() {
        requestEvent.setValue(true)
    }

    //endregion

    //region Station refresh

    private val stationUpdate = SingleLiveEvent<Boolean>()

    /** Fires true when an unlock attempt ends or the vehicle list asks for a refresh. */
    fun stationUpdateEvent(): LiveData<Boolean> = stationUpdate

    /** Asks the station screen to refresh, for example when an unlock attempt ends. */
    fun refresh() {
        stationUpdate.setValue(true)
    }

    //endregion

    override fun onCleared() {
        super.onCleared()
        disposeCountdown()
        disposables.clear()
        stopPolling()
        disposeExtraTime()
        countdownDisposable?.dispose()
    }
}
