/*
 * Drives a bike-station map screen: it draws stations from the store as symbols or small circles,
 * keeps at most one station selected, feeds user locations into the location and station stores,
 * polls station availability while resumed and chooses which top banner to show. The view is held
 * between attachView and dismiss, and most work goes through the nullable view, so those calls are
 * skipped while it is detached. Station data flows from the store's id subject into
 * onStationsChanged, which draws markers the first time and updates them in place afterwards,
 * while polling hands availability updates back to the store. Six account flags, set from
 * UserStatus subscriptions, feed two mediators; one holds the highest-priority banner from a queue
 * ordered by enum ordinal, and the other says whether any account flag is set. onMapReady must run
 * before markers can appear, because drawing is skipped until mapReady is true.
 */
package no.talrebex.bysykkel.map.marker

import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.annotation.CircleOptions
import com.mapbox.mapboxsdk.plugins.annotation.FillOptions
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions

import com.mapbox.android.core.location.LocationEngineResult

import io.reactivex.ObservableSource

import java.util.PriorityQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import no.talrebex.bysykkel.pricing.AuthErrorHandler
import no.talrebex.bysykkel.pricing.StationStore
import no.talrebex.bysykkel.pricing.SystemStatus
import no.talrebex.bysykkel.pricing.TripState
import no.talrebex.bysykkel.pricing.UserStatus
import no.talrebex.bysykkel.pricing.UserLocationState
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.event.GeoUtils
import no.talrebex.bysykkel.model.DefinedUserLocation
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.StationUpdate
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.UnknownUserLocation
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.AppUpgradeSettings
import no.talrebex.bysykkel.PollResult
import no.talrebex.bysykkel.FailureRateMonitor
import no.talrebex.bysykkel.ui.views.TopBanner
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.trondheim.R

/**
 * Implements MapScreen, and also receives location-engine callbacks through onSuccess and
 * onFailure; all state lives in this instance and is touched from the main thread, apart from the
 * polling ticks.
 */
class StationsMapPresenter(
    private val bysykkelService: TripRepository,
    private val networkErrorRepository: AuthErrorHandler,
    private val locationRepository: UserLocationState,
    private val stationsRepository: StationStore
) : MapScreen {

    companion object {
        /**
         * Zoom threshold: a radius or distance below 14.0 means zoomed out (small circles), and
         * above it means symbols. A value of exactly 14.0 starts zoomed in from onMapReady and
         * never toggles in shouldToggleZoom.
         */
        private const val DISTANCE_TO_START = 14.0
        /**
         * This and the next constant go only to the FailureRateMonitor built in startPolling,
         * whose callback reports a connection issue.
         */
        private const val ERROR_TOLERANCE = 4
        private const val FAILURE_EVICTION_DURATION = 2
        /**
         * The first poll runs immediately (initial delay 0), then one runs every 10 seconds.
         */
        private const val POLL_PERIOD_IN_SECS = 10L
        private const val CAMERA_ANIMATION_DURATION = 300
        /**
         * viewMode value in which no station sheet is shown: entering it clears the selection, and
         * refreshSelectedStation does nothing while it holds.
         */
        private const val MODE_DEFAULT = 5
    }

    override fun attachView(view: MapView) {
        this.view = view
    }

    override fun onSheetSlide(sheetHeight: Int, slideOffset: Float) {
    }

    override fun onLocationComponentActivated() {
        timber.log.Timber.d("Location component activated")
        // Without a context, location cannot be checked, so it is disabled; that also clears the
        // stored location.
        val context = view?.getContextOrNull()
        if (context != null) {
            if (GeoUtils.isLocationEnabled(context)) {
                enableUserLocation()
            } else {
                disableUserLocation()
            }
        } else {
            timber.log.Timber.w("Cannot check if location is enabled - context is null.")
            disableUserLocation()
        }
    }

    override fun selectStationById(stationId: String) {
        // An unknown id leaves the current selection, camera and sheet untouched.
        val station = stationsRepository.getStation(stationId)
        if (station == null) {
            timber.log.Timber.w("No selected station with id $stationId found")
            return
        }

        view?.dismissStationsList()
        // The camera moves before the selection changes, so the animation starts while the marker
        // swap is in progress.
        moveCameraTo(station.center.asLatLng())
        selectStation(station)
    }

    override fun setCityBoundsVisible(visible: Boolean) {
        setCityBoundsEnabled(visible)
        updateCityBounds()
    }

    override fun clearUserLocation() {
        // Going through onLocationChanged(null) updates the location repository, the station store
        // and the outside-bounds banner, just as a lost location would.
        onLocationChanged(null)
    }

    override fun dismiss() {
        view = null
    }

    /**
     * Clearing the selection first makes enableUserLocation choose the following camera mode with a
     * zoom update.
     */
    override fun centerOnUserLocation() {
        checkLocationPermission(object : PermissionCallback {
            override fun onUnavailable() {
                disableUserLocation()
                view?.showLocationError()
            }

            override fun onAvailable() {
                resetSelection()
                enableUserLocation()
            }
        })
    }

    override fun onFailure(exception: Exception) {
        // A location-engine failure is treated as having no location, so bounds banners and
        // station details are recomputed without one.
        onLocationChanged(null)
        view?.showLocationError()
    }

    override fun onSuccess(locationResult: LocationEngineResult) {
        onLocationChanged(locationResult.lastLocation)
    }

    override fun onMapReady(initialRadius: Double) {
        // Must be set before redrawStations below, because updateStationMarkers draws nothing
        // while mapReady is false.
        mapReady.set(true)
        mapPadding = view?.getDimensionPixels(R.dimen.stations_map_padding) ?: 0.0
        // Example: an initial radius of 10.0 gives zoomedOut = true, so the first draw uses
        // circles.
        zoomedOut = initialRadius < DISTANCE_TO_START
        updateCityBounds()
        // Stations already in the store (loaded before the map was ready) are drawn now; later
        // changes arrive through the station subscription and the polling.
        redrawStations()
        // Requires the location repository to already hold a value; a null value makes the !!
        // throw. A defined location centers on the user, and any other kind falls back to the
        // session's map center.
        when (val userLocation = locationRepository.currentLocation.value!!) {
            is DefinedUserLocation -> centerOnUser(userLocation)
            else -> moveCameraTo(SessionState.instance.mapCenter)
        }
    }

    override fun setCityBoundsEnabled(showCityBounds: Boolean) {
        this.showCityBounds = showCityBounds
    }

    override fun hasLocationPermission() =
        locationRepository.currentLocation.value!! !is UnknownUserLocation

    override fun onActivityResult(allowed: Boolean) {
        onLocationPermissionResult(allowed)
    }

    override fun onConnectivityChanged(connected: Boolean) {
        refreshBanners()
    }

    override fun refreshUser() {
        val user = SessionState.instance.currentUser
        // With no signed-in user, superpowers are off, which hides unlock diagnostics at the next
        // updateStationInfo.
        hasSuperpowers = user?.hasSuperpowers() ?: false
        handleUser(user)
        updateTripState()
        updateGuestState()
    }

    override fun onAnnotationClick(point: com.mapbox.mapboxsdk.plugins.annotation.Annotation<Point>): Boolean {
        // Returns false, reporting the click to the annotation plugin as not handled.
        selectStationAt(LatLng(point.geometry.latitude(), point.geometry.longitude()))
        return false
    }

    override fun onViewModeChanged(mode: Int, previousMode: Int) {
        viewMode = mode
        // Returning to the default mode clears the selection, which also redraws the previously
        // selected marker as unselected.
        if (mode == MODE_DEFAULT) {
            resetSelection()
        }
    }

    override fun onUserLocationVisibilityChanged(visible: Boolean) {
        refreshBanners()
    }

    override fun getBanner(): LiveData<TopBanner.Type> = banner

    override fun isVisibleBanner(): LiveData<Boolean> = bannerVisible

    override fun refreshStationMarkers(visible: Boolean) {
        // Clears and redraws every marker from the store's full list, then re-shows the selected
        // station's details.
        updateStationMarkers(stationsRepository.getAllStations())
        refreshSelectedStation()
    }

    override fun showPaymentMethod() {
        view?.showPaymentMethod()
    }

    override fun onZoomChanged(distance: Double) {
        // Example: zoomedOut is true and distance 15.0 arrives, so 15.0 > 14.0 flips zoomedOut to
        // false and every marker is redrawn as a symbol.
        if (shouldToggleZoom(distance)) {
            zoomedOut = !zoomedOut
            redrawStations()
        }
    }

    override fun onStop() {
        paused = false
    }

    override fun onPause() {
        paused = true
    }

    /**
     * Polling stops here, and onResume restarts it. onPause and onStop only set paused.
     */
    override fun onDestroyView() {
        stopPolling()
        userDisposables.clear()
    }

    override fun onResume() {
        // When an app upgrade is required, nothing is subscribed, no banners are computed and no
        // polling starts.
        if (AppUpgradeSettings.isUpgradeRequired()) {
            return
        }

        // Guests skip the account-flag subscriptions and the user fetch, so their six account
        // flags keep whatever values they had.
        if (!guest) {
            val userStatus = UserStatus
            // A fresh set of six subscriptions is added on every resume, after those of the
            // previous resume are released. They are also released in onDestroyView.
            userDisposables.clear()
            userDisposables.addAll(
                userStatus.getIsBlocked().subscribe(
                    { hasActiveSuspension ->
                        accountSuspended.setValue(hasActiveSuspension)
                    },
                    { timber.log.Timber.w("Error observing User.hasSuspendedAccount") }
                ),

                userStatus.getHasSubscription().subscribe(
                    { hasSubscription ->
                        hasMissingSubscription.setValue(!hasSubscription)
                    },
                    { timber.log.Timber.w("Error observing User.hasSubscription") }
                ),

                userStatus.getHasToAddPaymentMethod().subscribe(
                    { hasPaymentMethod ->
                        hasToAddPaymentMethod.setValue(hasPaymentMethod)
                    },
                    { timber.log.Timber.w("Error observing User.hasToAddPaymentMethod") }
                ),

                userStatus.getHasToUpdateExpiredPaymentMethod().subscribe(
                    { hasExpired ->
                        hasExpiredPaymentMethod.setValue(hasExpired)
                    },
                    { timber.log.Timber.w("Error observing User.hasToUpdateExpiredPaymentMethod") }
                ),

                userStatus.getHasUnpaidOrders().subscribe(
                    { hasUnpaidOrders ->
                        this.hasUnpaidOrders.setValue(hasUnpaidOrders)
                    },
                    { timber.log.Timber.w("Error observing User.hasUnpaidOrders") }
                ),

                userStatus.getHasUnpaidInvoices().subscribe(
                    { hasUnpaidInvoices ->
                        this.hasUnpaidInvoices.setValue(hasUnpaidInvoices)
                    },
                    { timber.log.Timber.w("Error observing User.hasUnpaidInvoices") }
                )
            )

            fetchUser()
        }

        refreshBanners()

        // Polling is skipped only when the season banner is the head of the queue; a banner
        // ordered ahead of it lets polling start even outside the season.
        if (bannerLiveData.value == TopBanner.Type.OUTSIDE_SEASON) {
            return
        }

        // Clearing first releases the previous resume's store subscriptions and resets
        // pollingStarted, so startPolling's compareAndSet succeeds and repeated resumes do not
        // stack duplicate subscriptions.
        stopPolling()
        pollingDisposables.add(
            stationsRepository.getStationIdsSubject().subscribe(
                { onStationsChanged() },
                { timber.log.Timber.w("Error listening for station updates: " + it.message) }
            )
        )

        // connectionIssues also receives the failure-rate callback set up in startPolling, so
        // repeated poll failures surface through this warning.
        pollingDisposables.add(
            stationsRepository.connectionIssues.subscribe {
                view?.showWarning(R.string.platform_error_transient_connection_issue)
            }
        )

        startPolling()
    }

    override fun onLocationNotAvailable() {
        // Works the same as centerOnUserLocation, but keeps the current selection, so
        // enableUserLocation leaves the camera alone when a station is selected.
        checkLocationPermission(object : PermissionCallback {

            override fun onAvailable() {
                enableUserLocation()
            }

            override fun onUnavailable() {
                disableUserLocation()
                view?.showLocationError()
            }
        })
    }

    override fun setUnlockDiagnosticsVisible(visible: Boolean) {
        setUnlockDiagnosticsEnabled(visible)
        val stationId = selectedStationId
        if (stationId != null) {
            val station = stationsRepository.getStation(stationId)
            if (station != null) {
                updateStationInfo(station)
            }
        }
    }

    override fun enableUserLocation() {
        val cameraUpdate: com.mapbox.mapboxsdk.camera.CameraUpdate?
        val cameraMode: Int
        // Camera modes 24 (tracking) and 8 (none), render mode 4 (compass).
        if (selectedStationId == null) {
            // No station is selected, so the camera zooms to 16 and follows the user.
            cameraUpdate = com.mapbox.mapboxsdk.camera.CameraUpdateFactory.zoomTo(16.0)
            cameraMode = 24
        } else {
            // A station is selected, so the camera is not moved and stays where the selection put
            // it.
            cameraUpdate = null
            cameraMode = 8
        }
        view?.enableLocationComponent(cameraMode, 4, cameraUpdate)
    }

    override fun disableUserLocation() {
        // Clearing the location first updates the stores and the bounds banner before the
        // component is turned off.
        onLocationChanged(null)
        view?.disableLocationComponent()
    }

    override fun onTripStatusChanged(status: Trip.TripStatus?) {
        // Null and every listed status refresh the selected station's details; any status not
        // listed is ignored.
        when (status) {
            null,
            Trip.TripStatus.AWAITING_WAKE_EVENT,
            Trip.TripStatus.AWAITING_INTERACTION_CONFIRMATION,
            Trip.TripStatus.AWAITING_UNLOCK_INTERACTION,
            Trip.TripStatus.AWAITING_VEHICLE_SELECTION,
            Trip.TripStatus.AWAITING_VEHICLE_UNLOCK,
            Trip.TripStatus.IN_PROGRESS,
            Trip.TripStatus.COMPLETED,
            Trip.TripStatus.CANCELLED -> refreshSelectedStation()
            else -> Unit
        }
    }

    private var view: MapView? = null
    /**
     * False until the first non-empty station list is handled; after that, store changes update
     * markers in place instead of adding them.
     */
    private var markersInitialized = false
    private var paused = false
    private var guest = false
    /**
     * True means stations are drawn as SMALL circles, and false means LARGE or SELECTED symbols;
     * only onMapReady and onZoomChanged change it.
     */
    private var zoomedOut = false
    private var hasSuperpowers = false
    private var showCityBounds = false
    private var polygonsEnabled = false
    /**
     * Set once by drawStations; setStationPolygonsVisible draws without reading or setting it.
     */
    private var polygonsDrawn = false
    /**
     * Set by setUnlockDiagnosticsEnabled; together with hasSuperpowers it gates the unlock
     * diagnostics, not the location component.
     */
    private var locationEnabled = false
    private var mapPadding = 0.0
    /**
     * remoteId of the selected station, or null when none is selected; marker type and camera mode
     * both depend on it.
     */
    private var selectedStationId: String? = null
    /**
     * Set only when askForLocationPermission is used, so a denial after that prompt shows the
     * explanation once and then resets the flag.
     */
    private var pendingPermissionRequest = false
    /**
     * Rebuilt on every startPolling, so failure counts do not carry over between resumes.
     */
    private var retryPolicy: FailureRateMonitor? = null
    private val mapReady = AtomicBoolean(false)
    private var viewMode = MODE_DEFAULT
    private val pollingDisposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Guards against starting two interval streams; stopPolling resets it.
     */
    private val pollingStarted = AtomicBoolean(false)
    /**
     * Holds the six account-flag subscriptions and the in-flight user fetch, so clearing it
     * cancels both.
     */
    private val userDisposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Holds the head of activeBanners, or null when the queue is empty.
     */
    private val bannerLiveData = MediatorLiveData<TopBanner.Type>()
    private val banner: LiveData<TopBanner.Type> = bannerLiveData
    /**
     * True when any of the six account flags is set; location, season and opening-hours banners do
     * not affect it.
     */
    private val bannerVisibilityData = MediatorLiveData<Boolean>()
    private val bannerVisible: LiveData<Boolean> = bannerVisibilityData
    /**
     * These six flags are written by the onResume subscriptions; hasUnpaidOrders is also written
     * by handleUser.
     */
    private val hasUnpaidOrders = MutableLiveData<Boolean>()
    private val hasUnpaidInvoices = MutableLiveData<Boolean>()
    private val hasMissingSubscription = MutableLiveData<Boolean>()
    private val hasToAddPaymentMethod = MutableLiveData<Boolean>()
    private val hasExpiredPaymentMethod = MutableLiveData<Boolean>()
    private val accountSuspended = MutableLiveData<Boolean>()

    init {
        // Ignores the emitted value and rechecks all six flags, so one flag turning false does not
        // hide the banner while another is still true.
        val refreshVisibility: (Boolean) -> Unit = {
            bannerVisibilityData.setValue(hasAnyBannerActive())
        }
        with(bannerVisibilityData) {
            addSource(accountSuspended, refreshVisibility)
            addSource(hasMissingSubscription, refreshVisibility)
            addSource(hasToAddPaymentMethod, refreshVisibility)
            addSource(hasExpiredPaymentMethod, refreshVisibility)
            addSource(hasUnpaidOrders, refreshVisibility)
            addSource(hasUnpaidInvoices, refreshVisibility)
        }

        with(bannerLiveData) {
            // Each flag adds or removes only its own banner type, and the queue then decides which
            // banner is shown.
            addSource(accountSuspended) { updateBanner(it, TopBanner.Type.USER_ACCOUNT_SUSPENDED) }
            addSource(hasMissingSubscription) { updateBanner(it, TopBanner.Type.USER_HAS_MISSING_SUBSCRIPTION) }
            addSource(hasToAddPaymentMethod) { updateBanner(it, TopBanner.Type.USER_HAS_TO_ADD_PAYMENT_METHOD) }
            addSource(hasExpiredPaymentMethod) { updateBanner(it, TopBanner.Type.USER_HAS_EXPIRED_PAYMENT_METHOD) }
            addSource(hasUnpaidOrders) { updateBanner(it, TopBanner.Type.USER_HAS_UNPAID_ORDERS) }
            addSource(hasUnpaidInvoices) { updateBanner(it, TopBanner.Type.USER_HAS_UNPAID_INVOICES) }
        }
    }

    /**
     * Ordered by enum ordinal, so the type declared first in TopBanner.Type is at the head. The
     * capacity equals the number of types, because each type appears at most once. This queue is
     * initialized after the init block above, and its mediator callbacks reach it only once an
     * observer is active.
     */
    private val activeBanners = PriorityQueue<TopBanner.Type>(
        TopBanner.Type.values().size,
        Comparator { first, second -> first.ordinal - second.ordinal }
    )

    override fun setStationPolygonsEnabled(enabled: Boolean) {
        polygonsEnabled = enabled
    }

    private fun updateBanner(isVisible: Boolean, bannerType: TopBanner.Type) {
        // The contains check keeps each type in the queue at most once; removing a type that is
        // absent changes nothing.
        if (isVisible) {
            if (!activeBanners.contains(bannerType)) {
                activeBanners.offer(bannerType)
            }
        } else {
            activeBanners.remove(bannerType)
        }

        updateBannerQueue()
    }

    private fun selectStationAt(latLng: LatLng) {
        // Matches the clicked annotation to a station by its coordinates; a miss only logs, and
        // the click changes nothing.
        val station = stationsRepository.findStationByPosition(latLng)
        if (station == null) {
            timber.log.Timber.w("No station found for marker with lat: %s, lon: %s. Silently ignoring marker click.", latLng.latitude, latLng.longitude)
            return
        }

        selectStationById(station.remoteId)
    }

    private fun moveCameraTo(latLng: LatLng) {
        // Always zoom 16, north-up and untilted. mapPadding is applied to the bottom edge, so the
        // target sits centered in the area above the bottom padding.
        val update = com.mapbox.mapboxsdk.camera.CameraUpdateFactory.newCameraPosition(
            CameraPosition.Builder()
                .padding(0.0, 0.0, 0.0, mapPadding)
                .target(latLng)
                .zoom(16.0)
                .bearing(0.0)
                .tilt(0.0)
                .build()
        )
        view?.animateCamera(update, CAMERA_ANIMATION_DURATION)
    }

    private fun redrawStations() {
        drawStations(stationsRepository.getAllStations())
    }

    private fun centerOnUser(userLocation: DefinedUserLocation) {
        moveCameraTo(LatLng(userLocation.latitude, userLocation.longitude))
    }

    private fun isOutsideSeason() = !SessionState.instance.isInSeason

    private fun createCircleOptions(stationMarkerData: StationMarkerData): CircleOptions {
        // The view must be attached, because a null view makes the !! below throw.
        val markerStyle = MarkerStyles.getSmallMarkerStyle(stationMarkerData)
        val fillColor = view?.getColorFor(markerStyle.fillColorResId)!!
        val circleOptions = CircleOptions()
            .withLatLng(stationMarkerData.latLng)
            .withCircleColor(com.mapbox.mapboxsdk.utils.ColorUtils.colorToRgbaString(fillColor))
            .withCircleRadius(5f)

        // A stroke resource of 0 means no outline: the width is 0 and the color is the int 0,
        // which is fully transparent.
        return if (markerStyle.strokeColorResId != 0) {
            val strokeColor = view?.getColorFor(markerStyle.strokeColorResId)!!
            circleOptions.withCircleStrokeWidth(1f)
                .withCircleStrokeColor(com.mapbox.mapboxsdk.utils.ColorUtils.colorToRgbaString(strokeColor))
        } else {
            circleOptions.withCircleStrokeWidth(0f)
                .withCircleStrokeColor(com.mapbox.mapboxsdk.utils.ColorUtils.colorToRgbaString(0))
        }
    }

    private fun isOutsideSystemBounds(userLocation: UserLocation) =
        !SessionState.instance.isWithinSystemArea(userLocation)

    fun onLocationPermissionResult(granted: Boolean) {
        // On a grant, only the location component is activated; the later
        // onLocationComponentActivated callback decides whether location is then enabled.
        if (granted) {
            enableLocation()
        } else { // location permission was rejected
            timber.log.Timber.i("Location permissions denied")
            clearUserLocation() // tell the view there is no location

            // The explanation appears only after the askForLocationPermission prompt, not after
            // the direct request made in the rationale branch.
            if (pendingPermissionRequest) {
                view?.showPermissionsDeniedExplanation(guest)
                pendingPermissionRequest = false
            }
        }
    }

    private fun checkLocationPermission(callback: PermissionCallback) {
        // There are three outcomes: with permission, the callback fires or location settings are
        // checked first; when a rationale is wanted and the user is not a guest, permission is
        // requested directly; otherwise the app's own prompt is shown. When permission is missing,
        // the callback is not invoked here, and the result arrives later through onActivityResult.
        // Without a context, only a warning is logged.
        view?.getContextOrNull()?.let { context ->
            if (com.mapbox.android.core.permissions.PermissionsManager.areLocationPermissionsGranted(context)) {
                if (GeoUtils.isLocationEnabled(context)) {
                    callback.onAvailable()
                } else {
                    ensureLocationServices(callback)
                }
            } else if (view?.shouldShowPermissionRationale() == true && !guest) {
                view?.requestLocationPermission()
            } else {
                pendingPermissionRequest = true
                view?.askForLocationPermission()
            }
        } ?: timber.log.Timber.w("Cannot proceed with location permissions check - context is null")
    }

    private fun hasAnyBannerActive(): Boolean {
        // A null flag, meaning no value has been emitted yet, counts as false.
        return accountSuspended.value == true ||
                hasMissingSubscription.value == true ||
                hasToAddPaymentMethod.value == true ||
                hasExpiredPaymentMethod.value == true ||
                hasUnpaidOrders.value == true ||
                hasUnpaidInvoices.value == true
    }

    private interface PermissionCallback {
        fun onAvailable()
        fun onUnavailable()
    }

    private fun shouldToggleZoom(distance: Double) =
        zoomedOut && distance > DISTANCE_TO_START || !zoomedOut && distance < DISTANCE_TO_START

    private fun ensureLocationServices(callback: PermissionCallback) {
        view?.getContextOrNull()?.let { context ->
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
                // If the settings need a user resolution, the dialog is shown and the callback is
                // not invoked from here.
                GeoUtils.checkLocationSettings(
                    context,
                    OnSuccessListener<LocationSettingsResponse> { onLocationSettingsResult(callback, it) },
                    { exception: ResolvableApiException -> view?.showResolutionDialog(exception) }
                )
            } else {
                view?.showPlayServicesError()
            }
        } ?: timber.log.Timber.w("Cannot ensure that location services available - context is null")
    }

    private fun onLocationSettingsResult(
        callback: PermissionCallback,
        locationSettingsResponse: LocationSettingsResponse
    ) {
        // Missing settings states count as unusable, so the callback's onUnavailable path runs.
        if (locationSettingsResponse.locationSettingsStates?.isLocationUsable == true) {
            callback.onAvailable()
        } else {
            callback.onUnavailable()
        }
    }

    private fun fetchUser() {
        // Only proceed if there is a connection.
        if (!ConnectivityState.isConnected) {
            timber.log.Timber.d("No network. Cannot fetch user.")
            return
        }

        // firstOrError takes the first emission and cancels the rest; a stream that completes
        // empty reaches onError, and errors go to the auth error handler.
        bysykkelService.fetchUser()
            .firstOrError()
            .subscribe(object : io.reactivex.SingleObserver<User> {
                override fun onError(t: Throwable) {
                    networkErrorRepository.handleError(t)
                }

                override fun onSuccess(user: User) {
                    SessionState.instance.setUser(user)
                }

                override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
                    // Registering the disposable lets userDisposables.clear() on resume or
                    // onDestroyView cancel an unfinished fetch.
                    userDisposables.add(d)
                }
            })
    }

    /**
     * Creates the most appropriate SymbolOptions for a given station to show what is relevant based on the station's
     * vehicle availability and if the station is selected.
     */
    private fun createSymbolOptions(
        station: Station,
        allVehiclesAvailable: Boolean
    ): SymbolOptions {
        // Only the selected station gets the SELECTED marker; every other station in symbol mode
        // is LARGE.
        val markerType = if (station.remoteId == selectedStationId) {
            MarkerType.SELECTED
        } else {
            MarkerType.LARGE
        }
        val markerData = StationMarkerData.create(
            markerType,
            station,
            allVehiclesAvailable,
            isTripVirtuallyCapable
        )
        return SymbolOptions()
            .withLatLng(markerData.latLng)
            .withIconImage(view?.getMarkerImageId(markerData))
            .withTextField(markerData.text)
            .withTextSize(17f)
            .let { symbolOptions ->
                if (markerType == MarkerType.SELECTED) {
                    val textTranslationMultiplier = 0.7f
                    val textTranslationOffset = -0.61f

                    // This when has no else, so a new AvailabilityType value stops compilation here
                    // and at the matching when below.
                    val markerColorRes = when (markerData.availabilityType) {
                        AvailabilityType.VEHICLES_AVAILABLE -> R.color.text_on_dark
                        AvailabilityType.PARKING_AVAILABLE -> R.color.primary_icon
                        AvailabilityType.UNAVAILABLE -> android.R.color.white
                    }

                    // The selected marker is bottom-anchored, so the icon sits above the station
                    // point, and its label is bottom-anchored and shifted by the offset pair
                    // above.
                    symbolOptions.withIconAnchor("bottom")
                        .withTextColor(com.mapbox.mapboxsdk.utils.ColorUtils.colorToRgbaString(view?.getColorFor(markerColorRes)!!))
                        .withTextAnchor("bottom")
                        .withTextOffset(arrayOf(textTranslationMultiplier, textTranslationOffset))
                } else {
                    val markerColorRes = when (markerData.availabilityType) {
                        AvailabilityType.VEHICLES_AVAILABLE -> R.color.text_on_primary
                        AvailabilityType.PARKING_AVAILABLE -> R.color.primary_icon
                        AvailabilityType.UNAVAILABLE -> android.R.color.white
                    }
                    symbolOptions.withIconAnchor("center")
                        .withTextColor(com.mapbox.mapboxsdk.utils.ColorUtils.colorToRgbaString(view?.getColorFor(markerColorRes)!!))
                        .withTextAnchor("center")
                }
            }
    }

    private fun onLocationChanged(location: Location?) {
        // This reads UserStatus live, not the hasSuperpowers field that refreshUser sets and
        // updateStationInfo uses.
        val hasSuperPowers = UserStatus.hasSuperpowers.value ?: false
        // A null location is never treated as a mock, so clearing always passes through. A
        // rejected mock location returns early and leaves the previous location in place.
        if (!hasSuperPowers && location?.isFromMockProvider == true) {
            timber.log.Timber.d("User seems to have GPS spoofing active, disregarding gps location")
            return
        }

        val userLocation = UserLocation.from(location)
        locationRepository.setUserLocation(userLocation)

        stationsRepository.updateLocation(location)

        // True when the location lies outside the system area, which adds the
        // OUTSIDE_SYSTEM_BOUNDS banner; false removes that banner.
        val containsPosition = isOutsideSystemBounds(userLocation)
        updateBanner(containsPosition, TopBanner.Type.OUTSIDE_SYSTEM_BOUNDS)

        refreshSelectedStation()
    }

    private fun onStationsChanged() {
        val stationsList = stationsRepository.getAllStations()

        // An empty list is ignored, so markersInitialized stays false and the next non-empty list
        // is drawn fresh.
        if (stationsList.isEmpty()) {
            return
        }

        if (!markersInitialized) {
            // If the map is not ready yet, updateStationMarkers draws nothing but the flag is
            // still set, and onMapReady's redrawStations draws the stations later.
            drawStations(stationsList)
            markersInitialized = true
        } else {
            refreshMarkers(stationsList)
        }

        refreshSelectedStation()
    }

    private fun handleUser(user: User?) {
        // For signed-in users, only hasUnpaidOrders is taken from the user object; the other flags
        // come from the UserStatus subscriptions.
        if (guest) {
            view?.hideAccountButton()
            view?.clearAccountNotificationDot()
        } else {
            view?.showAccountButton()
            hasUnpaidOrders.setValue(user?.hasUnpaidOrders == true)
        }
    }

    private fun updateGuestState() {
        view?.setUpStationDetails(guest)
    }

    private fun updateTripState() {
        if (guest) {
            // Guests get no stations-list button.
            view?.hideStationsListButton()
        } else {
            view?.showStationsListButton()
        }
    }

    private val isTripVirtuallyCapable: Boolean
        get() = SessionState.instance.currentTrip?.isVehicleVirtuallyCapable ?: false

    private fun startPolling() {
        // compareAndSet makes start idempotent: a second call before stopPolling returns without
        // creating another stream.
        if (!pollingStarted.compareAndSet(false, true)) {
            // Already running.
            return
        }

        // The callback pushes true into connectionIssues, which onResume's subscription turns into
        // a warning on the view.
        retryPolicy = FailureRateMonitor(ERROR_TOLERANCE, FAILURE_EVICTION_DURATION) {
            stationsRepository.connectionIssues.onNext(true)
        }

        // Ticks run on the io scheduler and are dropped while offline. switchMap cancels a request
        // still running when the next tick passes the filter; for example, a 12-second request is
        // abandoned at the 10-second tick. Results are delivered on the main thread.
        val poll = io.reactivex.Observable.interval(0L, POLL_PERIOD_IN_SECS, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.io())
            .filter(this::isNetworkAvailable)
            .switchMap(this::pollStationUpdates)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { onPollStationUpdates(it) },
                { onPollGeneralError(it) }
            )

        pollingDisposables.add(poll)
    }

    private fun isNetworkAvailable(it: Long) = ConnectivityState.isConnected

    // Network operation, blocking. Ensure that this is subscribed to on a separate thread.
    private fun pollStationUpdates(it: Long): ObservableSource<List<StationUpdate>> {
        // Reads superpowers live from UserStatus for each request.
        val hasSuperPowers = UserStatus.hasSuperpowers.value ?: false
        return bysykkelService.getStationAvailability(hasSuperPowers)
            .doOnError { error -> onPollRemoteError(error) }
            .onErrorResumeNext(io.reactivex.Observable.empty())
    }

    private fun onPollRemoteError(t: Throwable) {
        retryPolicy?.addEntry(PollResult.FAILURE)
        timber.log.Timber.w("Error during pollForUpdatedStationState (remote): %s", getErrorMessage(t))
        networkErrorRepository.handleError(t)
    }

    private fun updateCityBounds() {
        // FillOptions takes a list of rings, so the system polygon is wrapped as the single outer
        // ring.
        if (showCityBounds) {
            val fillColor = com.mapbox.mapboxsdk.utils.ColorUtils.colorToRgbaString(view?.getColorFor(R.color.city_bounds_color)!!)
            val strokeColor = com.mapbox.mapboxsdk.utils.ColorUtils.colorToRgbaString(view?.getColorFor(R.color.polygon_color_stroke)!!)

            val polygon = FillOptions()
                .withLatLngs(listOf(SessionState.instance.systemPolygon))
                .withFillColor(fillColor)
                .withFillOutlineColor(strokeColor)

            view?.showCityBounds(polygon)
        } else {
            view?.hideCityBounds()
        }
    }

    private fun onPollStationUpdates(stationUpdates: List<StationUpdate>) {
        // Each emitted list counts as one success for the failure-rate monitor.
        retryPolicy?.addEntry(PollResult.SUCCESS)
        applyStationUpdates(stationUpdates)
    }

    private fun onPollGeneralError(t: Throwable) {
        timber.log.Timber.w("Error during pollForUpdatedStationState (general): %s", getErrorMessage(t))
        networkErrorRepository.handleError(t)
    }

    private fun applyStationUpdates(stationUpdates: List<StationUpdate>) {
        stationsRepository.applyStationUpdates(stationUpdates)
    }

    private fun getErrorMessage(t: Throwable): String? {
        val cause = t.cause
        // Prefers the cause's message, which may be null, and otherwise uses the throwable's own
        // toString.
        return if (cause != null) cause.message else t.toString()
    }

    private fun selectStation(station: Station) {
        val previousSelectedStationId = selectedStationId
        // The id changes before refreshStation, so the previously selected marker is rebuilt as
        // LARGE. Selecting the same station again rebuilds it as SELECTED twice.
        selectedStationId = station.remoteId
        refreshStation(previousSelectedStationId)
        updateStationDetails(station)

        view?.expandStationSheet()
        // The newly selected marker is rebuilt last, once selectedStationId already points at it.
        updateSelectedMarker(station)
    }

    private fun refreshStation(stationId: String?) {
        // A null id or a station no longer in the store does nothing.
        stationId?.let { id ->
            stationsRepository.getStation(id)?.let(this::updateSelectedMarker)
        }
    }

    /**
     * Rebuilds the queue from the account flags, location, season and opening hours.
     */
    private fun refreshBanners() {
        // Rebuilding from scratch drops types whose condition no longer holds, which updateBanner
        // only handles for the flag-driven types.
        activeBanners.clear()

        if (accountSuspended.value == true) activeBanners.add(TopBanner.Type.USER_ACCOUNT_SUSPENDED)
        if (hasMissingSubscription.value == true) activeBanners.add(TopBanner.Type.USER_HAS_MISSING_SUBSCRIPTION)
        if (hasToAddPaymentMethod.value == true) activeBanners.add(TopBanner.Type.USER_HAS_TO_ADD_PAYMENT_METHOD)
        if (hasExpiredPaymentMethod.value == true) activeBanners.add(TopBanner.Type.USER_HAS_EXPIRED_PAYMENT_METHOD)
        if (hasUnpaidOrders.value == true) activeBanners.add(TopBanner.Type.USER_HAS_UNPAID_ORDERS)
        if (hasUnpaidInvoices.value == true) activeBanners.add(TopBanner.Type.USER_HAS_UNPAID_INVOICES)

        // Requires the location repository to hold a value, as in onMapReady.
        val locationRepositoryValue = locationRepository.currentLocation.value!!
        if (isOutsideSystemBounds(locationRepositoryValue)) {
            activeBanners.add(TopBanner.Type.OUTSIDE_SYSTEM_BOUNDS)
        }

        if (isOutsideSeason()) {
            activeBanners.add(TopBanner.Type.OUTSIDE_SEASON)
        }

        if (!SystemStatus.isOpenNow) {
            activeBanners.add(TopBanner.Type.OUTSIDE_OPENING_HOURS)
        }

        updateBannerQueue()
    }

    private fun stopPolling() {
        // clear disposes every subscription in the composite, including the store and
        // connection-issue subscriptions from onResume, and keeps the composite usable for the
        // next resume.
        pollingDisposables.clear()
        pollingStarted.set(false)
    }

    private fun updateBannerQueue() {
        if (activeBanners.peek() == null) {
            bannerLiveData.setValue(null)
            return
        }

        val peek = activeBanners.peek()

        // An unchanged head is not set again, so observers are not re-notified for the same
        // banner.
        if (bannerLiveData.value == peek) {
            return
        }

        bannerLiveData.setValue(peek)
    }

    private fun refreshSelectedStation() {
        // In the default mode no sheet is shown, so there are no details to refresh.
        if (viewMode == MODE_DEFAULT) {
            return
        }

        val station = stationsRepository.getStation(selectedStationId)

        if (station != null) {
            updateStationDetails(station)
        }
    }

    private fun updateStationDetails(station: Station) {
        view?.showStation(station)
        updateStationInfo(station)
    }

    private fun refreshMarkers(stations: List<Station>) {
        // The active-trip flag is passed as allVehiclesAvailable, the same as everywhere markers
        // are built.
        val allVehiclesAvailable = TripState.hasActiveTripLive.value ?: false
        if (zoomedOut) {
            // Updates the existing annotations instead of clearing and adding them, which avoids
            // the full redraw done by updateStationMarkers.
            view?.updateCircles(
                stations.map { station ->
                    val stationMarkerData = StationMarkerData.create(
                        MarkerType.SMALL,
                        station,
                        allVehiclesAvailable,
                        isTripVirtuallyCapable
                    )
                    createCircleOptions(stationMarkerData)
                }
            )
        } else {
            view?.updateSymbols(stations.map { station ->
                createSymbolOptions(station, allVehiclesAvailable)
            })
        }
    }

    /**
     * Updates the visual marker for a given station.
     */
    private fun updateSelectedMarker(station: Station) {
        // Zoomed out, every station is a SMALL circle, selected or not: there is no symbol to
        // swap, and the next zoom in draws the selection.
        if (zoomedOut) {
            return
        }

        // The old marker is found by the station's center, so it must match the position the
        // marker was created at.
        view?.removeMarkerAt(station.center.asLatLng())

        val allVehiclesAvailable = TripState.hasActiveTripLive.value ?: false
        val stationSymbolOptions = createSymbolOptions(station, allVehiclesAvailable)

        view?.addSymbol(stationSymbolOptions)
    }

    private fun resetSelection() {
        // Clearing the id before refreshStation rebuilds the old marker as unselected.
        val previousSelectedStationId = selectedStationId
        selectedStationId = null
        refreshStation(previousSelectedStationId)
        view?.hideStationSheet()
        view?.hideUnlockDiagnostics()
    }

    private fun updateStationMarkers(stations: List<Station>) {
        // With the map not ready or an empty list, existing markers are kept untouched rather than
        // cleared.
        if (mapReady.get() && stations.isNotEmpty()) {
            // Clearing first is needed because this method adds annotations, unlike
            // refreshMarkers, which updates them.
            view?.clearMarkers()
            val allVehiclesAvailable = TripState.hasActiveTripLive.value ?: false
            if (zoomedOut) {
                view?.addCircles(
                    stations.map {
                        val stationMarkerData = StationMarkerData.create(
                            MarkerType.SMALL,
                            it,
                            allVehiclesAvailable,
                            isTripVirtuallyCapable
                        )
                        createCircleOptions(
                            stationMarkerData
                        )
                    }
                )
                markersInitialized = true
            } else {
                view?.addSymbols(
                    stations.map { station ->
                        createSymbolOptions(station, allVehiclesAvailable)
                    }
                )
                markersInitialized = true
            }
        }
    }

    private fun drawStations(stations: List<Station>) {
        updateStationMarkers(stations)
        // Polygons are drawn at most once here, and only after setStationPolygonsEnabled enabled them.
        // setStationPolygonsVisible draws them again regardless of polygonsDrawn.
        if (!polygonsDrawn && polygonsEnabled) {
            drawPolygons(stations)
            polygonsDrawn = true
        }
    }

    private fun updateStationInfo(station: Station) {
        // hasSuperpowers is the value cached by refreshUser, so diagnostics follow the last
        // refresh and not live UserStatus.
        if (hasSuperpowers && locationEnabled) {

            val lastKnownLocation = locationRepository.currentLocation.value!!
            val allVehiclesAvailable = TripState.hasActiveTripLive.value ?: false
            view?.showUnlockDiagnostics(
                station,
                lastKnownLocation,
                stationsRepository.isWithinUnlockBounds(station),
                allVehiclesAvailable
            )
        } else {
            view?.hideUnlockDiagnostics()
        }
    }

    override fun setStationPolygonsVisible(locationTracking: Boolean) {
        // Hiding also disables polygons, so drawStations will not draw them again until they are
        // re-enabled.
        setStationPolygonsEnabled(locationTracking)
        if (locationTracking) {
            drawPolygons(stationsRepository.getAllStations())
        } else {
            view?.clearPolygons()
        }
    }

    private fun drawPolygons(stations: List<Station>?) {
        val fillColor = com.mapbox.mapboxsdk.utils.ColorUtils.colorToRgbaString(view?.getColorFor(R.color.polygon_color_fill)!!)
        val strokeColor = com.mapbox.mapboxsdk.utils.ColorUtils.colorToRgbaString(view?.getColorFor(R.color.polygon_color_stroke)!!)

        // With a null list the colors are still resolved but nothing is shown; stations without
        // unlock bounds are skipped.
        if (stations != null) {
            val polygons = stations
                .filter { it.unlockBounds.isNotEmpty() }
                .map {
                    GeoUtils.toPolygonCoordinates(it.unlockBounds)
                        .let { feature ->
                            FillOptions()
                                .withLatLngs(feature)
                                .withFillColor(fillColor)
                                .withFillOutlineColor(strokeColor)
                        }
                }

            view?.showPolygons(polygons)
        }
    }

    override fun setPreviewMode(compassVisible: Boolean) {
        // Sets guest mode, which onResume, handleUser, updateTripState, updateGuestState and the
        // permission prompt read at their next call.
        guest = compassVisible
    }

    override fun setUnlockDiagnosticsEnabled(enabled: Boolean) {
        // Only gates unlock diagnostics; showing or hiding them needs a later updateStationInfo,
        // as setUnlockDiagnosticsVisible does.
        locationEnabled = enabled
    }

    override fun enableLocation() {
        view?.activateLocationComponent()
    }

    /** A ride counts as in progress while a trip is active. */
    override fun isRideInProgress(): Boolean = TripState.hasActiveTripLive.value ?: false

    /** Forgets the location, as when location permission or the device setting is gone. */
    override fun hideBanner() = disableUserLocation()

    override fun refreshStations() = refreshStationMarkers(true)

    override fun showStationsListClicked() {
        view?.openStationsList()
    }

    /**
     * Clears paused, the same as onStop, while onBackground sets it.
     */
    override fun onForeground() = onStop()

    override fun onBackground() = onPause()
}
