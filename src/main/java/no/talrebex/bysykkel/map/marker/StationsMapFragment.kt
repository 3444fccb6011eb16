/*
 * Shows the bike stations on a Mapbox map and acts as the view for the presenter. It forwards
 * lifecycle, map, permission, preference and LiveData events to `presenter` and carries out the
 * presenter's drawing calls. `onViewCreated` binds the views, registers launchers, the provider
 * receiver, the observers and the preference listener, then asks for the map. `onMapReady` sets
 * the style, and only when that style has loaded does `onMapStyleLoaded` create the fill, symbol
 * and circle managers; until then every marker and polygon call does nothing. Markers are tracked
 * in `annotations` by position so later updates and removals can find them. Marker images are
 * drawn from data-binding layouts into bitmaps, cached by `markerCache` and added to the loaded
 * style under their id.
 */
package no.talrebex.bysykkel.map.marker

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.Annotation
import com.mapbox.mapboxsdk.plugins.annotation.Circle
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager
import com.mapbox.mapboxsdk.plugins.annotation.CircleOptions
import com.mapbox.mapboxsdk.plugins.annotation.Fill
import com.mapbox.mapboxsdk.plugins.annotation.FillManager
import com.mapbox.mapboxsdk.plugins.annotation.FillOptions
import com.mapbox.mapboxsdk.plugins.annotation.OnCircleClickListener
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.plugins.localization.LocalizationPlugin
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.databinding.MapMarkerLargeBinding
import no.talrebex.bysykkel.databinding.MapMarkerSelectedBinding
import no.talrebex.bysykkel.event.GeoUtils
import no.talrebex.bysykkel.messages.SnackbarHelper
import no.talrebex.bysykkel.map.TextConsumer
import no.talrebex.bysykkel.stationdetails.StationDetailsFragment
import no.talrebex.bysykkel.stationdetails.UnlockDiagnosticsFormatter
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.UserLocation
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.pricing.SystemStatus
import no.talrebex.bysykkel.pricing.TripState
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.error.ErrorActivity
import no.talrebex.bysykkel.ui.location.ConsentType
import no.talrebex.bysykkel.ui.location.LocationConsentActivity
import no.talrebex.bysykkel.ui.main.MainView
import no.talrebex.bysykkel.ui.station.list.StationsListFragment
import no.talrebex.bysykkel.ui.station.list.StationsListViewModel
import no.talrebex.bysykkel.ui.trip.TripViewModel
import no.talrebex.bysykkel.ui.views.DraggableMapView
import no.talrebex.bysykkel.ui.views.MapDragCallback
import no.talrebex.bysykkel.ui.views.TopBanner
import timber.log.Timber

/**
 * Besides being the presenter's view, the fragment is the map-ready and map-drag callback, the
 * bitmap generator for `markerCache`, and a `TextConsumer` whose `accept` selects a station by its
 * id.
 */
class StationsMapFragment : BaseFragment(), StationsMapView, OnMapReadyCallback, MapDragCallback,
    MarkerIconCache.MarkerIconGenerator, TextConsumer {

    /**
     * Builds instances that carry the preview flag in their arguments. `onCreateView` reads the
     * flag back under the same key.
     */
    companion object Factory {
        private const val ARG_IS_IN_PREVIEW_MODE = "ARG_IS_IN_PREVIEW_MODE"

        fun newInstance(isInPreviewMode: Boolean) = StationsMapFragment().apply {
            arguments = createArguments(isInPreviewMode)
        }

        private fun createArguments(isInPreviewMode: Boolean) =
            Bundle().apply { putBoolean(ARG_IS_IN_PREVIEW_MODE, isInPreviewMode) }
    }

    // references to map components
    private var symbolManager: SymbolManager? = null
    /**
     * Stays null until `onMapStyleLoaded`, so `showPolygons` and `showCityBounds` do nothing
     * before the style exists.
     */
    private var fillManager: FillManager? = null
    /**
     * Set when the style loads and cleared in `onDestroyView`. `getMarkerImageId` adds bitmaps
     * only while this holds a style.
     */
    private var mapStyle: Style? = null

    // annotations on the map
    private val annotations = mutableMapOf<LatLng, Annotation<Point>>()
    /**
     * Fills made by `showPolygons`. `clearPolygons` and `clearFills` empty it, while the
     * city-bounds fill is kept apart in `selectedFill`.
     */
    private val fills = mutableListOf<Fill>()

    // view references
    private lateinit var btnAccount: ImageView
    private lateinit var accountNotificationDot: ImageView
    private lateinit var btnCenterOnMyLocation: ImageView
    private lateinit var btnStationsList: ImageView
    private lateinit var myLocationToStationsListDivider: View
    private lateinit var unlockDiagnosticsBox: TextView
    private lateinit var topBanner: TopBanner
    private lateinit var mapView: DraggableMapView

    // other
    private var locationEngine: LocationEngine? = null
    /**
     * Registered with `presenter` as the result callback, so the presenter itself gets the grant
     * result of `requestLocationPermission`.
     */
    private lateinit var requestPermissionLauncher: ActivityResultLauncher<String>
    /**
     * Starts `LocationConsentActivity` for both the rationale and the denied explanation, and both
     * results go to `onLocationPermissionResult`.
     */
    private lateinit var locationPermissionRationaleLauncher: ActivityResultLauncher<Intent>
    /**
     * Set in `onAttach` only when the host context is a `MainView`, and cleared in `onDetach`.
     * Each call through it is skipped while it is null.
     */
    private var mainCallbacks: MainView? = null
    /**
     * Created in `onViewCreated` with this fragment as generator, so cached icons are drawn by
     * `createSelectedIcon` and `createLargeIcon`.
     */
    private lateinit var markerCache: MarkerIconCache
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Kept so that `onDestroyView` can remove the exact callback instance that
     * `setUpStationDetails` added.
     */
    private var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback? = null

    /**
     * Must be assigned before `onCreateView`, which already calls `setPreviewMode` on it; reading
     * it earlier throws because it is lateinit.
     */
    lateinit var presenter: MapScreen

    lateinit var analytics: Analytics

    /**
     * Read once in `restoreMapSettings` and then watched through `sharedPreferencesListener` until
     * `onDestroyView`.
     */
    lateinit var sharedPreferences: SharedPreferences

    /**
     * Null until `onMapReady`, which is why every map call below goes through a safe call.
     */
    private var mapboxMap: MapboxMap? = null
    private var circleManager: CircleManager? = null
    /**
     * The single city-bounds fill from `showCityBounds`, which `hideCityBounds` deletes.
     */
    private var selectedFill: Fill? = null

    private val tripViewModel: TripViewModel by activityViewModels()
    private val stationsListViewModel: StationsListViewModel by activityViewModels()

    /**
     * Held in a field so the same instance can be unregistered later. This also keeps a strong
     * reference, because SharedPreferences holds its listeners only weakly.
     */
    private val sharedPreferencesListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
        onPreferenceChanged(sharedPreferences, key)
    }

    /**
     * Reports the current zoom to the presenter on every camera move. It is added in `onMapReady`
     * and removed in `onDestroyView`.
     */
    private val cameraChangeListener = MapboxMap.OnCameraMoveListener { updateZoomLevel() }

    private val symbolClickListener = OnSymbolClickListener { onSymbolClicked(it) }

    /**
     * Reacts to location providers being switched on or off. It only acts when location ends up
     * off while a ride is in progress, and then it hides the banner.
     */
    private val locationProvidersReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
                val isLocationOn = GeoUtils.isLocationEnabled(context)
                if (!isLocationOn && presenter.isRideInProgress()) {
                    presenter.hideBanner()
                }
            }
        }
    }

    /**
     * Circle clicks go to the presenter's `onAnnotationClick`, the same method that handles symbol
     * clicks.
     */
    private val circleClickListener = OnCircleClickListener { onCircleClicked(it) }

    /**
     * The preview flag defaults to true when the key is missing. When there are no arguments at
     * all, `setPreviewMode` is not called.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.let {
            presenter.setPreviewMode(it.getBoolean(ARG_IS_IN_PREVIEW_MODE, true))
        }

        return inflater.inflate(
            R.layout.fragment_map_new,
            container,
            false
        )
    }

    /**
     * `attachView` runs first so the presenter has its view before any observer fires. `bindViews`
     * must precede every use of `mapView` and the buttons below.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.attachView(this)

        bindViews(view)

        requestPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission(), presenter)
        locationPermissionRationaleLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                onLocationPermissionResult(it)
            }

        // Paired with the `unregisterReceiver` in `onDestroyView`, so the receiver lives exactly
        // as long as the view.
        requireContext().registerReceiver(locationProvidersReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))

        // The map view gets the saved state here and the later lifecycle calls from the overrides
        // below. `getMapAsync` then calls back into `onMapReady`.
        mapView.onCreate(savedInstanceState)
        mapView.setMapDraggedCallback(this)

        mapView.getMapAsync(this)
        markerCache = MarkerIconCache(this)

        // Pushes the stored flags to the presenter, then starts listening for changes.
        restoreMapSettings()

        btnCenterOnMyLocation.setOnClickListener { onCenterOnLocationClicked(it) }

        presenter.refreshUser()

        // All these observers are bound to `viewLifecycleOwner`, so they stop when the view is
        // destroyed and re-register with the next view.
        SystemStatus.batteryLow.observe(viewLifecycleOwner) { onBatteryStateChanged(it) }
        ConnectivityState.connectedLiveData.observe(viewLifecycleOwner) { onConnectivityChanged(it) }

        presenter.isVisibleBanner().observe(viewLifecycleOwner) { onAccountIssuesChanged(it) }
        presenter.getBanner().observe(viewLifecycleOwner) { onTopBannerChanged(it) }

        val tripState = TripState

        tripState.userLocationVisible.observe(viewLifecycleOwner) { onUserLocationChanged(it) }
        tripState.tripStatusLive.observe(viewLifecycleOwner) { onTripStatusChanged(it) }

        // Every filter-changed event opens the stations list. `showStationsList` skips the open
        // when a list with its tag is already shown.
        stationsListViewModel.filterChangedEvent.observe(viewLifecycleOwner) { onStationsListVisibilityChanged(it) }
    }

    /**
     * The permission string is passed literally, and the answer arrives at `presenter` through the
     * launcher's callback.
     */
    override fun requestLocationPermission() {
        requestPermissionLauncher.launch("android.permission.ACCESS_FINE_LOCATION")
    }

    /**
     * State can be saved while no view exists, before `bindViews` has ever run, so the lateinit
     * map view is checked before it is used.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (this::mapView.isInitialized) {
            mapView.onSaveInstanceState(outState)
        } else {
            Timber.e("mapView is not initialised to save state")
        }
    }

    /**
     * The presenter's `onResume` is called from `onStart`, not from `onResume`. Pausing in
     * `tripViewModel` is enabled only while the fragment is started; `onStop` reverses these
     * steps.
     */
    override fun onStart() {
        super.onStart()
        mapView.onStart()
        presenter.onResume()
        tripViewModel.setPauseEnabled(true)
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
        mapView.onStop()
        tripViewModel.setPauseEnabled(false)
    }

    /**
     * Location permission may have been granted while the fragment was in the background, so the
     * location component is activated again when needed.
     */
    override fun onResume() {
        super.onResume()
        mapView.onResume()
        reactivateLocationComponent()
    }

    /**
     * The map view is paused before the fragment's own `onPause`, the mirror of the order used in
     * `onResume`.
     */
    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    /**
     * Teardown runs in order. Location updates and the receiver stop first, then the click and
     * camera listeners. Markers and fills are deleted while their managers still exist. The style
     * reference is dropped and the presenter is detached, and only then are the managers and the
     * map view destroyed.
     */
    override fun onDestroyView() {

        // remove receivers
        locationEngine?.removeLocationUpdates(presenter)
        // Uses `context?.`, so no unregister call is made when the fragment has no context.
        context?.unregisterReceiver(locationProvidersReceiver)

        // Listeners are removed before the managers are destroyed, so no click reaches a presenter
        // that is being detached.
        symbolManager?.removeClickListener(symbolClickListener)
        circleManager?.removeClickListener(circleClickListener)
        mapboxMap?.removeOnCameraMoveListener(cameraChangeListener)

        // Both calls delete through the managers, so they must run before `symbolManager` and
        // `fillManager` are destroyed below.
        clearMarkers()
        clearFills()

        // With the style reference dropped, getMarkerImageId stops adding images to a style that is
        // being torn down.
        mapStyle = null

        presenter.detachView()

        symbolManager?.onDestroy()
        fillManager?.onDestroy()

        // The custom map view's own cleanup runs before the Mapbox destroy call.
        mapView.cleanUp()
        mapView.onDestroy()

        // bottomSheetCallback is only set by setUpStationDetails and stays null if that never ran.
        bottomSheetCallback?.let { bottomSheetBehavior.removeBottomSheetCallback(it) }
        // Pairs with the registration made at the end of `restoreMapSettings`.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPreferencesListener)
        super.onDestroyView()
    }

    override fun showInvoices() {
        mainCallbacks?.showInvoices()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that is not a `MainView` leaves the callbacks null, and the navigation calls then
        // do nothing.
        mainCallbacks = context as? MainView
    }

    override fun onDetach() {
        mainCallbacks = null
        super.onDetach()
    }

    /**
     * Request code 7 is the one passed in `showResolutionDialog`. On RESULT_OK the presenter
     * handles location as not yet available; on any other result the banner is hidden.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            7 -> when (resultCode) {
                Activity.RESULT_OK -> presenter.onLocationNotAvailable()
                else -> presenter.hideBanner()
            }
        }
    }

    /**
     * Stores the map, sets up the compass and the zoom listener, and starts loading the style. The
     * managers come later, in `onMapStyleLoaded`.
     */
    override fun onMapReady(mapboxMap: MapboxMap) {
        this.mapboxMap = mapboxMap

        mapboxMap.uiSettings.run {
            setCompassEnabled(true)
            setCompassGravity(Gravity.END)
            // Compass margins are set only while a context is present; the gravity and the enabled
            // flag are always set.
            context?.run {
                setCompassMargins(
                    0,
                    resources.getDimensionPixelSize(R.dimen.compass_margin_top),
                    resources.getDimensionPixelSize(R.dimen.compass_margin_end),
                    0
                )
            }
        }

        mapboxMap.addOnCameraMoveListener(cameraChangeListener)

        // The style loads asynchronously. Its callback receives the loaded style and hands it,
        // with this map, to `onMapStyleLoaded`.
        mapboxMap.setStyle(
            Style.Builder()
                .fromUri("mapbox://styles/example-account/example-style")
        ) { onMapStyleLoaded(mapboxMap, it) }
    }

    override fun showOrders() {
        mainCallbacks?.showOrders()
    }

    override fun showPlayServicesError() {
        ErrorActivity.startPlayServicesError(requireActivity())
    }

    /**
     * The divider is hidden together with the button so no stray separator remains next to the
     * location button.
     */
    override fun hideStationsListButton() {
        btnStationsList.visibility = View.GONE
        myLocationToStationsListDivider.visibility = View.GONE
    }

    /**
     * Makes the diagnostics box visible and fills it with text built from the session, the
     * station, the user's location and the two flags.
     */
    override fun showUnlockDiagnostics(
        station: Station,
        location: UserLocation,
        canRentBike: Boolean,
        showServiceFeeInfo: Boolean
    ) {
        unlockDiagnosticsBox.visibility = View.VISIBLE
        val diagnosticsText =
            UnlockDiagnosticsFormatter.format(
                SessionState.getInstance(), station,
                location, canRentBike, showServiceFeeInfo
            )
        unlockDiagnosticsBox.text = diagnosticsText
    }

    /**
     * Does nothing when the details fragment cannot be found, for example when this fragment is
     * not added.
     */
    override fun showStation(station: Station) {
        findStationDetailsFragment()?.setRemoteStationId(station.remoteId)
    }

    /**
     * The camera mode is changed only on an activated component; when the map or the component is
     * missing, nothing happens.
     */
    override fun stopFollowingUser() {
        val locationComponent = mapboxMap?.locationComponent
        if (locationComponent != null && locationComponent.isLocationComponentActivated) {
            locationComponent.setCameraMode(8)
        }
    }

    override fun refreshStations() {
        presenter.refreshStations()
    }

    override fun clearPolygons() {
        // Each fill collected by showPolygons is handed back to fillManager once, then the list is
        // emptied so no fill is handled twice.
        fills.forEach { fillPolygon ->
            fillManager?.delete(fillPolygon)
        }
        fills.clear()
    }

    override fun showPolygons(fillOptions: List<FillOptions>) {
        // Fills accumulate across calls until clearPolygons or clearFills runs. This does nothing
        // before the style has loaded.
        fillManager?.let { fillManager ->
            fillManager.create(fillOptions)?.let { fills.addAll(it) }
        }
    }

    /**
     * The click listener is set again on each show, which replaces the previous one on the same
     * button.
     */
    override fun showStationsListButton() {
        btnStationsList.visibility = View.VISIBLE
        myLocationToStationsListDivider.visibility = View.VISIBLE
        btnStationsList.setOnClickListener { onStationsListButtonClicked(it) }
    }

    /**
     * Opens the Play services resolution dialog with request code 7, so its result arrives in
     * `onActivityResult`. If the intent cannot be sent, nothing is shown and no result follows.
     */
    override fun showResolutionDialog(exception: ResolvableApiException) {
        try {
            exception.startResolutionForResult(requireActivity(), 7)
        } catch (e: IntentSender.SendIntentException) {
            // Ignore the error.
        }
    }

    override fun openProductPurchaseOnboarding() {
        mainCallbacks?.openProductPurchaseOnboarding()
    }

    fun showAccountNotificationDot() {
        accountNotificationDot.visibility = View.VISIBLE
    }

    override fun clearAccountNotificationDot() {
        accountNotificationDot.visibility = View.GONE
    }

    /**
     * Puts a fresh details fragment into the sheet container, starts with the sheet hidden, and
     * reports every slide and state change to the presenter along with the sheet's height.
     */
    override fun setUpStationDetails(isInPreview: Boolean) {
        val fragment = StationDetailsFragment.newInstance(isInPreview)
        childFragmentManager.beginTransaction()
            .replace(R.id.station_details_fragment, fragment)
            .commit()
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)

        bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                presenter.onSheetSlide(bottomSheet.height, slideOffset)
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                presenter.onViewModeChanged(newState, bottomSheet.height)
            }
        }

        // The field was assigned just above, so the non-null assertion reads back the callback
        // that was just built.
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback!!)
    }

    /**
     * Find created fragment from the childFragmentManager
     * @return null if this fragment is not added, the child fragment was not found or it is not a StationDetailsFragment
     */
    private fun findStationDetailsFragment(): StationDetailsFragment? =
        when {
            isAdded -> childFragmentManager.findFragmentById(R.id.station_details_fragment) as? StationDetailsFragment
            else -> null.also { Timber.w("StationsMapFragment is not added to activity") }
        }

    /**
     * Both consent flows use the same launcher, so their results are handled alike by
     * `onLocationPermissionResult`. Without a context, nothing is launched.
     */
    override fun showPermissionsDeniedExplanation(permanentlyDenied: Boolean) {
        context?.let {
            locationPermissionRationaleLauncher.launch(
                LocationConsentActivity.createIntent(it, ConsentType.PERMISSIONS_DENIED_EXPLANATION, permanentlyDenied)
            )
        }
    }

    override fun askForLocationPermission() {
        context?.let {
            locationPermissionRationaleLauncher.launch(
                LocationConsentActivity.createIntent(it, ConsentType.PERMISSIONS_RATIONALE, false)
            )
        }
    }

    override fun showLocationError() {
        context?.let { Toast.makeText(it, R.string.location_unknown, Toast.LENGTH_LONG).show() }
    }

    /**
     * Converts a dimension resource to whole pixels and widens the result to Double; for example,
     * 16 px becomes 16.0.
     */
    override fun getDimensionPixels(dimenId: Int) =
        requireContext().resources.getDimensionPixelSize(dimenId).toDouble()

    override fun expandStationSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun hideStationSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
    }

    override fun hideAccountButton() {
        btnAccount.visibility = View.GONE
    }

    override fun showAccountButton() {
        btnAccount.visibility = View.VISIBLE
        btnAccount.setOnClickListener { onAccountButtonClicked(it) }
    }

    /**
     * Logs the open event on every call, even when the list is already shown and the tag check
     * skips creating a second dialog.
     */
    private fun showStationsList() {
        analytics.logEvent("Open tab - List")
        if (childFragmentManager.findFragmentByTag("StationsList") == null) {
            StationsListFragment.newInstance().show(childFragmentManager, "StationsList")
        }
    }

    override fun dismissStationsList() {
        stationsListViewModel.dismiss()
    }

    /** The list opens through the shared event, as it does from the trip's dialog. */
    override fun openStationsList() {
        stationsListViewModel.showStationsList()
    }

    /**
     * Only circles already tracked at the options' position are changed; options with no tracked
     * circle are ignored here, and addCircles creates new ones. A circle is changed only when the
     * compared values differ, so unchanged circles are not sent to circleManager again.
     */
    override fun updateCircles(smallCircles: List<CircleOptions>) {
        val updatedCircles = mutableListOf<Circle>()

        smallCircles.forEach { circleOptions ->
            (annotations[circleOptions.latLng] as? Circle)?.let { circle ->
                if (circle.circleColor != circleOptions.circleColor) {
                    circle.setCircleColor(circleOptions.circleColor)
                    circle.setCircleStrokeWidth(circleOptions.circleStrokeWidth)
                    circle.setCircleStrokeColor(circleOptions.circleStrokeColor)
                    updatedCircles.add(circle)
                    annotations[circle.latLng] = circle
                }
            }
        }

        // Sends all changed circles in a single batch call. The list may be empty when nothing
        // differed.
        circleManager?.update(updatedCircles)
    }

    override fun onRetryClicked() {
        presenter.refreshStations()
    }

    override fun createSelectedIcon(viewInfo: SelectedMarkerInfo): Bitmap {
        val context = requireContext()

        // Both drawables and the colour are set on the binding. `executePendingBindings` applies
        // them right away, so the view is already bound when `viewToBitmap` measures and draws it.
        MapMarkerSelectedBinding.inflate(LayoutInflater.from(context))
            .apply {
                selectedIcon = ContextCompat.getDrawable(context, viewInfo.backgroundResId)
                unselectedIcon = ContextCompat.getDrawable(context, viewInfo.iconResId)
                markerColor = viewInfo.colorResId
            }
            .also { it.executePendingBindings() }
            .run { return viewToBitmap(root) }
    }

    override fun createLargeIcon(viewInfo: MarkerBadgeInfo): Bitmap {
        val context = requireContext()

        // Same steps as the selected icon, with a single marker drawable bound before the view is
        // drawn.
        MapMarkerLargeBinding.inflate(LayoutInflater.from(context))
            .apply { markerDrawable = ContextCompat.getDrawable(context, viewInfo.drawableResId) }
            .also { it.executePendingBindings() }
            .run { return viewToBitmap(root) }
    }

    /**
     * Refreshing the map goes through the presenter's location-not-available path.
     */
    override fun refreshMap() {
        presenter.onLocationNotAvailable()
    }

    /**
     * Turns a colour resource id into the resolved colour int for the current context.
     */
    override fun getColorFor(color: Int) = ContextCompat.getColor(requireContext(), color)

    /**
     * Text received as a `TextConsumer` is treated as a station id and selected through the
     * presenter.
     */
    override fun accept(stationId: String) {
        presenter.selectStationById(stationId)
    }

    /**
     * Looks up every lateinit view reference. `BottomSheetBehavior.from` throws unless the details
     * container's layout params carry a bottom sheet behavior within a CoordinatorLayout.
     */
    private fun bindViews(view: View) {
        view.let {
            mapView = it.findViewById(R.id.mapview)
            Timber.d("mapView initialised")
            btnAccount = it.findViewById(R.id.btn_account)
            accountNotificationDot = it.findViewById(R.id.account_notification_dot)
            btnCenterOnMyLocation = it.findViewById(R.id.btn_center_map_on_user_location)
            btnStationsList = it.findViewById(R.id.btn_stations_list)
            myLocationToStationsListDivider = it.findViewById(R.id.my_location_to_stations_list_divider)
            unlockDiagnosticsBox = it.findViewById(R.id.unlock_diagnostics)
            topBanner = it.findViewById(R.id.top_banner)
            val stationDetailsFragmentContainer = it.findViewById<FrameLayout>(R.id.station_details_fragment)
            bottomSheetBehavior = BottomSheetBehavior.from<View>(stationDetailsFragmentContainer)
        }
    }

    private fun hideTopBanner() {
        topBanner.hide()
    }

    private fun onAccountButtonClicked(view: View) {
        mainCallbacks?.openProfile()
    }

    /**
     * When the map exists, its component is not yet activated and location permission is now
     * granted, the presenter is asked to enable location. A missing context only logs a warning.
     */
    private fun reactivateLocationComponent() {
        val locationComponent = mapboxMap?.locationComponent
        val activationRequired = locationComponent != null && !locationComponent.isLocationComponentActivated

        if (activationRequired) {
            context?.let { context ->
                if (PermissionsManager.areLocationPermissionsGranted(context)) {
                    Timber.i("Location component not activated, but permissions granted. Re-activating.")
                    presenter.enableLocation()
                }
            } ?: let { Timber.w("Could not re-activate location component - context is null.") }
        }
    }

    /**
     * At startup the stored values go to the `...Enabled` setters, while later changes go to the
     * `...Visible` setters in `onPreferenceChanged`. Each key defaults to false when unset.
     */
    private fun restoreMapSettings() {

        // polygon preferences
        val polygonsVisible = sharedPreferences.getBoolean("showStationPolygons", false)
        presenter.setStationPolygonsEnabled(polygonsVisible)

        val cityLimitsPolygonVisible = sharedPreferences.getBoolean("showCityLimitsPolygon", false)
        presenter.setCityBoundsEnabled(cityLimitsPolygonVisible)

        // unlock diagnostics
        val showUnlockDiagnostics = sharedPreferences.getBoolean("showUnlockDiagnostics", false)
        presenter.setUnlockDiagnosticsEnabled(showUnlockDiagnostics)

        // add listener
        sharedPreferences.registerOnSharedPreferenceChangeListener(sharedPreferencesListener)
    }

    private fun onCenterOnLocationClicked(view: View) {
        presenter.centerOnUserLocation()
    }

    /**
     * Only an activated component is turned off; otherwise a warning is logged and nothing
     * changes.
     */
    override fun disableLocationComponent() {
        val locationComponent = mapboxMap?.locationComponent
        val activated = locationComponent != null && locationComponent.isLocationComponentActivated

        if (activated) {
            locationComponent?.let { it.setLocationComponentEnabled(false) }
        } else {
            Timber.w("Location component is not activated. Cannot disable it.")
        }
    }

    /**
     * The marker is removed from `annotations` whatever its type, but only a Symbol is deleted
     * through `symbolManager`. A position with no marker does nothing.
     */
    override fun removeMarkerAt(latLng: LatLng) {
        val selectedStation = annotations.remove(latLng)
        if (selectedStation != null) {
            (selectedStation as? Symbol)?.let { selectedStation ->
                symbolManager?.delete(selectedStation)
            }
        }
    }

    override fun getContextOrNull(): Context? {
        return context
    }

    /**
     * Uses the same permission string as `requestLocationPermission`.
     */
    override fun shouldShowPermissionRationale() =
        shouldShowRequestPermissionRationale("android.permission.ACCESS_FINE_LOCATION")

    /**
     * On an activated component this enables it, applies any camera update immediately, and then
     * sets the camera and render modes in that order. Otherwise it only logs a warning.
     */
    override fun enableLocationComponent(cameraMode: Int, renderMode: Int, update: CameraUpdate?) {
        val locationComponent = mapboxMap?.locationComponent
        val activated = locationComponent != null && locationComponent.isLocationComponentActivated

        if (activated) {
            locationComponent?.let { locations ->
                locations.setLocationComponentEnabled(true)
                update?.let { mapboxMap?.moveCamera(it) }
                locations.setCameraMode(cameraMode)
                locations.setRenderMode(renderMode)
            }
        } else {
            Timber.w("Location component is not activated. Cannot enable it.")
        }
    }

    /**
     * Without a map the call is dropped and a warning is logged; there is no retry.
     */
    override fun animateCamera(cameraUpdate: CameraUpdate, duration: Int) {
        mapboxMap?.let { mapboxMap ->
            mapboxMap.animateCamera(cameraUpdate, duration)
        } ?: let { Timber.w("Map is not ready to move camera") }
    }

    override fun activateLocationComponent() {
        // Runs once the style is available. Each call builds a fresh location engine through
        // activateLocationComponent, and the previous one stops sending updates.
        mapboxMap?.getStyle { style ->
            mapboxMap?.let { mapboxMap -> activateLocationComponent(mapboxMap, style) }
        }
    }

    override fun hideCityBounds() {
        // Only the most recent fill from showCityBounds is tracked here.
        selectedFill?.let { fillManager?.delete(it) }
        selectedFill = null
    }

    /**
     * New circles are keyed by their position. An entry already stored at the same position is
     * overwritten in `annotations`.
     */
    override fun addCircles(smallCircles: List<CircleOptions>) {
        circleManager?.let { circleManager ->
            val updatedCircles = circleManager.create(smallCircles)
            updatedCircles?.let { annotations.putAll(it.associateBy({ it.latLng }, { it })) }
        }
    }

    override fun showPaymentMethod() {
        mainCallbacks?.showPaymentMethod()
    }

    override fun showHelp() {
        mainCallbacks?.showHelp()
    }

    /**
     * Same rule as updateCircles for symbols: only tracked symbols are touched, and a symbol is
     * skipped when both compared values already match. All changed symbols are sent to
     * symbolManager in one batch call.
     */
    override fun updateSymbols(listOfSymbolOptions: List<SymbolOptions>) {
        val updatedVehicles = mutableListOf<Symbol>()
        // For example, a symbol with icon "a" and text "3" meeting options with icon "a" and text
        // "4" is updated. Because only icon and text are compared, a change in text colour alone
        // is skipped.
        listOfSymbolOptions.forEach { markerOptions ->
            (annotations[markerOptions.latLng] as? Symbol)
                ?.takeUnless { it.iconImage == markerOptions.iconImage && it.textField == markerOptions.textField }
                ?.let { vehicle ->
                    vehicle.setIconImage(markerOptions.iconImage)
                    vehicle.setTextColor(markerOptions.textColor)
                    vehicle.setTextField(markerOptions.textField)
                    updatedVehicles.add(vehicle)
                }
        }
        // Writes the changed symbols back under their positions before handing the same list to
        // `symbolManager` in one call.
        annotations.putAll(updatedVehicles.associateBy({ it.latLng }, { it }))
        symbolManager?.update(updatedVehicles)
    }

    /**
     * Creates all symbols in one batch and records each one by its position. Before the style
     * loads, nothing is created or recorded.
     */
    override fun addSymbols(listOfSymbolOptions: List<SymbolOptions>) {
        symbolManager?.let { symbolManager ->
            val newVehicles = symbolManager.create(listOfSymbolOptions)
            newVehicles?.let { annotations.putAll(it.associateBy({ it.latLng }, { it })) }
        }
    }

    /**
     * Single-symbol form of `addSymbols`; the created symbol replaces any entry at its position.
     */
    override fun addSymbol(symbolOptions: SymbolOptions) {
        symbolManager?.let { symbolManager ->
            val vehicle: Symbol? = symbolManager.create(symbolOptions)
            vehicle?.let { annotations[it.latLng] = it }
        }
    }

    /**
     * Stores the new fill as `selectedFill`, replacing the reference that `hideCityBounds` would
     * otherwise delete.
     */
    override fun showCityBounds(fillOptions: FillOptions) {
        fillManager?.let { fillManager ->
            val fill: Fill? = fillManager.create(fillOptions)
            fill?.let {
                selectedFill = it
            }
        }
    }

    /**
     * Shows the warning as a snackbar with the warning icon, and only while the fragment is
     * attached to an activity.
     */
    override fun showWarning(stringId: Int) {
        activity?.let {
            SnackbarHelper.showSnackbar(it, getString(stringId), R.drawable.ic_warning, 0)
        }
    }

    /**
     * Keeps the style for marker images and tries to localize map labels. A RuntimeException from
     * localization is logged, and setup continues without it.
     */
    private fun onMapStyleLoaded(mapboxMap: MapboxMap, style: Style) {
        this.mapStyle = style
        try {
            LocalizationPlugin(mapView, mapboxMap, style)
                .setMapLanguage("name")
        } catch (ex: RuntimeException) {
            Timber.e(ex, "Unable to localize map using mapbox plugin")
        }

        // All three managers are built against this style, and each marker or polygon call needs
        // them to exist.
        fillManager = FillManager(mapView, mapboxMap, style)

        // The two overlap settings let icons show even when they collide, and keep them from
        // blocking the placement of other symbols.
        symbolManager = SymbolManager(mapView, mapboxMap, style).apply {
            addClickListener(symbolClickListener)
            setIconAllowOverlap(true)
            setIconIgnorePlacement(true)
        }

        circleManager = CircleManager(mapView, mapboxMap, style).apply {
            addClickListener(circleClickListener)
        }

        // Called after the managers exist, so whatever the presenter draws in response is not
        // dropped. It receives the starting zoom.
        presenter.onMapReady(mapboxMap.cameraPosition.zoom)

        // Location is activated here only if permission is already granted; otherwise the
        // permission flow later reaches it through `enableLocation`.
        context?.let { context ->
            if (PermissionsManager.areLocationPermissionsGranted(context)) {
                activateLocationComponent(mapboxMap, style)
            }
        } ?: let { Timber.w("Cannot activate location component, context is null") }
    }

    /**
     * The engine is set up first so the activation options carry the new engine. The presenter is
     * told once the component is active.
     */
    private fun activateLocationComponent(mapboxMap: MapboxMap, style: Style) {
        context?.let { context ->
            setupLocationEngine(context)

            val locationComponentOptions = LocationComponentActivationOptions
                .builder(context, style)
                .locationEngine(locationEngine)
                .build()

            mapboxMap.locationComponent.let { locationComponent ->
                locationComponent.activateLocationComponent(locationComponentOptions)
                presenter.onLocationComponentActivated()
            }
        } ?: let { Timber.w("Cannot activate location component, context is null") }
    }

    private fun onUserLocationChanged(userLocationVisible: Boolean) {
        presenter.onUserLocationVisibilityChanged(userLocationVisible)
    }

    /**
     * Deletes all circles and symbols and forgets them, so later updates find nothing to change
     * until markers are added again.
     */
    override fun clearMarkers() {
        circleManager?.deleteAll()
        symbolManager?.deleteAll()
        annotations.clear()
    }

    /**
     * Skips the report when the map or its camera position is missing.
     */
    private fun updateZoomLevel() {
        mapboxMap?.cameraPosition?.zoom?.let { zoom -> presenter.onZoomChanged(zoom) }
    }

    override fun hideUnlockDiagnostics() {
        unlockDiagnosticsBox.visibility = View.GONE
    }

    private fun onSymbolClicked(symbol: Symbol): Boolean {
        return presenter.onAnnotationClick(symbol)
    }

    private fun onCircleClicked(circle: Circle): Boolean {
        return presenter.onAnnotationClick(circle)
    }

    /**
     * Stops updates from any previous engine before replacing it, so the presenter receives
     * updates from one engine only. It requests updates every 2000 ms, at most every 1500 ms and
     * batched within 5000 ms on the main looper, and it also asks for the last known location.
     */
    @SuppressLint("MissingPermission")
    private fun setupLocationEngine(context: Context) {
        locationEngine?.removeLocationUpdates(presenter)
        locationEngine = LocationEngineProvider.getBestLocationEngine(context).apply {
            val request =
                LocationEngineRequest.Builder(2000L)
                    .setPriority(0)
                    .setFastestInterval(1500L)
                    .setMaxWaitTime(5000L)
                    .build()

            requestLocationUpdates(request, presenter, Looper.getMainLooper())
            getLastLocation(presenter)
        }
    }

    private fun onTripStatusChanged(tripStatus: Trip.TripStatus?) {
        presenter.onTripStatusChanged(tripStatus)
    }

    private fun onBatteryStateChanged(lowBattery: Boolean) {
        presenter.setBatteryLow(lowBattery)
    }

    private fun onConnectivityChanged(connected: Boolean) {
        presenter.onConnectivityChanged(connected)
    }

    /**
     * The dot follows the account-issues flag: shown when true and hidden when false.
     */
    private fun onAccountIssuesChanged(userHasAccountIssues: Boolean) {
        when {
            userHasAccountIssues -> showAccountNotificationDot()
            else -> clearAccountNotificationDot()
        }
    }

    /**
     * A null banner state hides the banner, and any other state is shown as given.
     */
    private fun onTopBannerChanged(bannerState: TopBanner.State?) {
        when (bannerState) {
            null -> hideTopBanner()
            else -> showTopBanner(bannerState)
        }
    }

    private fun showTopBanner(state: TopBanner.State) {
        topBanner.show(state)
    }

    /**
     * Only the three diagnostic keys are handled. Any other key, including a null one, is ignored.
     */
    private fun onPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "showStationPolygons" -> {
                val show = sharedPreferences.getBoolean("showStationPolygons", false)
                presenter.setStationPolygonsVisible(show)
            }

            "showCityLimitsPolygon" -> {
                val show = sharedPreferences.getBoolean("showCityLimitsPolygon", false)
                presenter.setCityBoundsVisible(show)
            }

            "showUnlockDiagnostics" -> {
                val show = sharedPreferences.getBoolean("showUnlockDiagnostics", false)
                presenter.setUnlockDiagnosticsVisible(show)
            }
        }
    }

    /**
     * Opens the list whatever value arrives, since the flag is not read.
     */
    private fun onStationsListVisibilityChanged(isVisible: Boolean) {
        showStationsList()
    }

    /**
     * RESULT_OK from the consent screen enables location; any other result clears the user's
     * location.
     */
    private fun onLocationPermissionResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            presenter.enableLocation()
        } else {
            presenter.clearUserLocation()
        }
    }

    private fun onStationsListButtonClicked(view: View) {
        presenter.showStationsListClicked()
    }

    /**
     * The cache returns an id with its bitmap. The bitmap is added to the style only when the
     * style lacks that id, so repeated ids reuse one image. The id is returned even when no style
     * is present and nothing was added.
     */
    override fun getMarkerImageId(stationMarkerData: StationMarkerData): String {
        val (id, viewBitmap) = markerCache.getIcon(stationMarkerData)
        mapStyle?.getImage(id) ?: let {
            addMarkerImage(id, viewBitmap)
        }
        return id
    }

    private fun addMarkerImage(id: String, bitmap: Bitmap) {
        mapStyle?.addImage(id, bitmap)
    }

    /**
     * Measures the view at its natural size and lays it out from the origin. It then draws it onto
     * a transparent ARGB_8888 bitmap of exactly the measured width and height.
     */
    private fun viewToBitmap(view: View): Bitmap {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        return Bitmap
            .createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
            .also { bitmap ->
                bitmap.eraseColor(Color.TRANSPARENT)
                view.draw(Canvas(bitmap))
            }
    }

    /**
     * `deleteAll` removes every fill, city bounds included, so both the list and `selectedFill`
     * are reset to match.
     */
    private fun clearFills() {
        fillManager?.deleteAll()
        fills.clear()
        selectedFill = null
    }
}
