/*
 * Main screen that hosts the station map, an active-trip banner, and a fullscreen container where
 * trip and damage-report screens slide in. onCreate inflates the binding, attaches the presenter,
 * places the banner and map fragments, sets the drawer lock and the debug toggles, then subscribes
 * to global LiveData and to three view models. Each event becomes a fragment shown, hidden or
 * removed in the fullscreen container, a snackbar or error screen, a foreground-service call, or a
 * new activity. The presenter drives the screen through the MainView overrides. onStart restores
 * the trip and onStop stops polling and subscriptions, so that work runs only while the activity
 * is started.
 */
package no.talrebex.bysykkel.ui.main

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.activity.viewModels
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import no.talrebex.bysykkel.App
import no.talrebex.bysykkel.AppUpgradeSettings
import no.talrebex.bysykkel.NavigationTarget
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.TripForegroundService
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.databinding.ActivityMainBinding
import no.talrebex.bysykkel.event.ActivityStarter
import no.talrebex.bysykkel.event.addFragment
import no.talrebex.bysykkel.event.dismissFragment
import no.talrebex.bysykkel.event.hideFragment
import no.talrebex.bysykkel.event.removeFragment
import no.talrebex.bysykkel.event.showFragment
import no.talrebex.bysykkel.messages.SnackbarHelper
import no.talrebex.bysykkel.messages.animation.FragmentAnimations
import no.talrebex.bysykkel.ui.trip.PrePauseInfoFragment
import no.talrebex.bysykkel.map.TextConsumer
import no.talrebex.bysykkel.map.marker.StationsMapFragment
import no.talrebex.bysykkel.vehiclelist.VehicleListFragment
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.pricing.TripState
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.error.ErrorActivity
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity
import no.talrebex.bysykkel.ui.profile.ProfileActivity
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageConfirmFragment
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageData
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageFragment
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel
import no.talrebex.bysykkel.ui.station.list.StationsListViewModel
import no.talrebex.bysykkel.ui.trip.ActiveTripBannerFragment
import no.talrebex.bysykkel.ui.trip.TripActionDialogFragment
import no.talrebex.bysykkel.ui.trip.TripIllustrationFragment
import no.talrebex.bysykkel.ui.trip.TripMessageFragment
import no.talrebex.bysykkel.ui.trip.VirtualDockActionFragment
import no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockFragment
import no.talrebex.bysykkel.ui.trip.PostTripReceiptFragment
import no.talrebex.bysykkel.ui.trip.TripStateStartingFragment
import no.talrebex.bysykkel.ui.trip.TripViewModel

/**
 * Implements MainView for the presenter. presenter, analytics and sharedPreferences are lateinit
 * and must be set before onCreate uses them, or reading them throws
 * UninitializedPropertyAccessException.
 */
class MainActivity : HiltMainActivity(), MainView {

    /**
     * Each view model is created lazily on first access and scoped to this activity, so it
     * survives configuration changes.
     */
    private val tripViewModel: TripViewModel by viewModels()
    private val reportDamageViewModel: ReportDamageViewModel by viewModels()
    private val stationsListViewModel: StationsListViewModel by viewModels()

    /**
     * Default animation set for showFragmentIfHidden and for the removals from the fullscreen
     * container. The same slide-up and slide-down pair is given twice.
     */
    private val slideAnimations = FragmentAnimations(
        R.anim.bottom_sheet_slide_up_from_bottom,
        R.anim.bottom_sheet_slide_down_from_top,
        R.anim.bottom_sheet_slide_up_from_bottom,
        R.anim.bottom_sheet_slide_down_from_top
    )

    /**
     * Looked up by tag on every read. It is null until the "StationsMap" transaction from
     * showStationsListMap has run, or when the tagged fragment is not a StationsMapFragment.
     */
    private val stationsMapFragment: StationsMapFragment?
        get() = supportFragmentManager.findFragmentByTag("StationsMap") as? StationsMapFragment

    private lateinit var binding: ActivityMainBinding

    lateinit var presenter: MainContract
    lateinit var analytics: Analytics
    lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        // Inflated before super.onCreate so getRootView, which returns binding.root, already has a
        // value if the base class calls it during its own onCreate.
        binding = ActivityMainBinding.inflate(layoutInflater)
        super.onCreate(savedInstanceState)

        window.statusBarColor = ContextCompat.getColor(this, R.color.darkprimary)
        binding.viewModel = tripViewModel
        // Needed so LiveData bound in the layout through viewModel updates the views and stops
        // with this activity's lifecycle.
        binding.lifecycleOwner = this

        // Attached first, so the presenter has a view before any of the calls below or any
        // observer fires.
        presenter.attachView(this)
        showActiveTripBanner()
        showStationsListMap()
        updateDrawerLockMode()
        setupPolygonToggles()

        bindViewModels()
    }

    /**
     * Every observer uses this activity as lifecycle owner, so events arrive only while it is
     * started and observers are dropped on destroy.
     */
    private fun bindViewModels() {
        ConnectivityState.connectedLiveData.observe(this, Observer { isConnected ->
            presenter.onNetworkStateChanged(isConnected)
        })

        AppUpgradeSettings.upgradeRequired().observe(this, Observer {isNewVersionNeeded->
            presenter.promptAppUpgrade(isNewVersionNeeded)
        })

        TripState.tripIdLive.observe(this, Observer {
            tripViewModel.onTripIdChanged(it)
        })

        tripViewModel.vehicleCommEvent.observe(this, Observer {
            // A blank or null text falls back to the string resource. For example, text "  " uses
            // stringResId, while "Locked" is shown as given.
            val fragment =
                if (it.textInfo.text.isNullOrBlank()) {
                    TripMessageFragment.newInstanceWithResId(it.textInfo.stringResId)
                } else {
                    TripMessageFragment.newInstanceWithMessage(it.textInfo.text)
                }
            // Passing the event's tag lets showFragmentIfHidden skip the event while a fragment
            // with that tag is already visible.
            showFragmentIfHidden(fragment, tag = it.tag)
        })

        tripViewModel.pauseInfoEvent.observe(this, Observer {
            showFragmentIfHidden(PrePauseInfoFragment(), allowStateLoss = true, tag = it.tag)
        })

        // A toast event opens ErrorActivity through showErrorMessageText. It does not show an
        // Android toast.
        tripViewModel.toastEvent.observe(this, Observer { errorMessage ->
            if (!errorMessage.text.isNullOrBlank()) {
                showErrorMessageText(errorMessage.text)
            } else {
                showErrorResId(errorMessage.stringResId)
            }
        })

        tripViewModel.virtualUnlockEvent.observe(this, Observer {
            showFragmentIfHidden(
                VehicleListFragment.newInstance(it.stationId, it.vehicleCategory),
                allowStateLoss = true, tag = it.tag
            )
        })

        tripViewModel.tripStartingEvent.observe(this, Observer {
            showFragmentIfHidden(TripStateStartingFragment.create(it.stationId), tag = it.tag)
        })

        tripViewModel.unlockFailedEvent.observe(this, Observer {
            // The event's addToBackStack value is passed as allowStateLoss.
            showFragmentIfHidden(TripIllustrationFragment.newInstance(it), allowStateLoss = it.addToBackStack, tag = it.tag)
        })

        tripViewModel.virtualDockEvent.observe(this, Observer {
            showFragmentIfHidden(VirtualDockActionFragment.newInstance(), tag = it.tag)
        })

        tripViewModel.physicalDockEvent.observe(this, Observer {
            showFragmentIfHidden(TripStatePhysicalDockFragment.create(), tag = it.tag)
        })

        tripViewModel.tripCompletedEvent.observe(this, Observer {
            showFragmentIfHidden(PostTripReceiptFragment.newInstance(it.tripId), allowStateLoss = true, tag = it.tag)
        })

        tripViewModel.tripEndedEvent.observe(this, Observer {
            // Dismissal happens only if a fragment with the event's tag still exists. Otherwise
            // the event does nothing.
            val fragment = supportFragmentManager.findFragmentByTag(it.tag)
            if (fragment != null) {
                supportFragmentManager.dismissFragment(fragment, FragmentAnimations(
                    R.anim.bottom_sheet_slide_up_from_bottom, R.anim.bottom_sheet_slide_down_from_top))
            }
        })

        tripViewModel.snackbarEvent.observe(this, Observer {
            // Non-blank text is shown directly. Otherwise the string resource is resolved, and
            // both paths end in showErrorDialog.
            if (!it.text.text.isNullOrBlank()) {
                showErrorDialog(it.text.text, it.isWarning)
            } else {
                showErrorStringRes(it.text.stringResId, it.isWarning)
            }
        })

        tripViewModel.tripActiveEvent.observe(this, Observer {
            // True requests the trip foreground service to start and false requests it to stop.
            if (it) {
                TripForegroundService.requestStart(applicationContext)
            } else {
                TripForegroundService.requestStop(applicationContext)
            }
        })

        tripViewModel.completedTripEvent.observe(this, Observer {
            TripForegroundService.showEndedTripNotification(applicationContext, it)
        })

        tripViewModel.activeTripEvent.observe(this, Observer {
            TripForegroundService.updateNotificationText(applicationContext, it)
        })
        
        tripViewModel.hiddenScreenEvent.observe(this, Observer {
            // Hiding keeps the fragment in the manager. A later showFragmentIfHidden with the same
            // tag finds it not visible and shows a new instance.
            supportFragmentManager.findFragmentByTag(it)?.let { fragment ->
                supportFragmentManager.hideFragment(fragment,
                    FragmentAnimations(
                        R.anim.bottom_sheet_slide_up_from_bottom, R.anim.bottom_sheet_slide_down_from_top))
            }
        })

        tripViewModel.screenTitleEvent.observe(this, Observer {
            supportFragmentManager.findFragmentByTag(it)?.let { fragment ->
                supportFragmentManager.removeFragment(fragment, slideAnimations)
            }
        })
        
        tripViewModel.dismissEvent.observe(this, Observer {
            // Removes whatever fragment currently fills the fullscreen container, whatever its
            // tag.
            supportFragmentManager.findFragmentById(R.id.fullscreen_fragment_container)?.let { fragment ->
                supportFragmentManager.removeFragment(fragment, slideAnimations)
            }
        })

        // Sent by each poll of a trip in progress or paused: the trip has moved past the trip
        // screen (an open pause tutorial holds it back), so whatever the container holds goes.
        tripViewModel.dialogEvent.observe(this, Observer {
            supportFragmentManager.findFragmentById(R.id.fullscreen_fragment_container)?.let { fragment ->
                supportFragmentManager.removeFragment(fragment, slideAnimations)
            }
        })

        tripViewModel.tutorialEvent.observe(this, Observer {
            startProfileActivity(it.subscreen)
        })

        tripViewModel.requestEvent.observe(this, Observer {
            showHelp()
        })

        tripViewModel.virtualCapableEvent.observe(this, Observer {
            showVirtualCapabilitiesPreference()
        })

        // Damage-report flow: reportRequest adds the confirm screen, dismissEvent adds the custom
        // input screen on top, and finishEvent pops the top back stack entry.
        reportDamageViewModel.reportRequest.observe(this, Observer {
            showReportDamageDialog(it)
        })

        reportDamageViewModel.messageEvent.observe(this, Observer { errorMessage ->
            showErrorStringRes(errorMessage.text.stringResId, errorMessage.isWarning)
        })

        reportDamageViewModel.dismissEvent.observe(this, Observer {
            showCustomDamageInput()
        })

        reportDamageViewModel.finishEvent.observe(this, Observer {
            // Pops synchronously, so the fragment is gone before the observer returns.
            supportFragmentManager.popBackStackImmediate()
        })

        // Registered here and removed in onDestroy. Both must stay paired, or the listener would
        // outlive the activity.
        supportFragmentManager.addOnBackStackChangedListener(backStackListener)
    }

    /**
     * Each toggle reads its stored flag (default false) and sets isChecked before attaching its
     * listener, so restoring the state does not write back. apply() saves asynchronously.
     */
    private fun setupPolygonToggles() {
        // Station polygons toggle
        val showStationPolygons = sharedPreferences.getBoolean("showStationPolygons", false)
        binding.appBar.stationPolygonsToggle.isChecked = showStationPolygons
        binding.appBar.stationPolygonsToggle.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit().putBoolean("showStationPolygons", isChecked).apply()
        }

        // City limits polygon toggle
        val showCityLimits = sharedPreferences.getBoolean("showCityLimitsPolygon", false)
        binding.appBar.cityLimitsToggle.isChecked = showCityLimits
        binding.appBar.cityLimitsToggle.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit().putBoolean("showCityLimitsPolygon", isChecked).apply()
        }

        // Unlock diagnostics toggle
        val showUnlockDiagnostics = sharedPreferences.getBoolean("showUnlockDiagnostics", false)
        binding.appBar.unlockDiagnosticsToggle.isChecked = showUnlockDiagnostics
        binding.appBar.unlockDiagnosticsToggle.setOnCheckedChangeListener { _, isChecked ->
            sharedPreferences.edit().putBoolean("showUnlockDiagnostics", isChecked).apply()
        }
    }

    /**
     * Runs on every back stack change, including unrelated ones, and sets busy to false whenever
     * no fragment tagged "Trip completed successfully" exists.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        // Once the completed-trip fragment is gone from the back stack, clear the completed flag
        if (supportFragmentManager.findFragmentByTag("Trip completed successfully") == null) {
            tripViewModel.busy.value = false
        }
    }

    override fun onDestroy() {
        // The listener is removed before the presenter is detached and super.onDestroy runs.
        supportFragmentManager.removeOnBackStackChangedListener(backStackListener)

        presenter.detachView()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()

        val notManager = NotificationManagerCompat.from(applicationContext)
        // Read on every resume, so a change made in system notification settings reaches the
        // presenter when the user returns.
        val hasNotificationEnabled = notManager.areNotificationsEnabled()
        presenter.onResume(MainResumeData(hasNotificationEnabled))
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
        // Paired with stopAllPolling in onStop, so trip polling runs only between start and stop.
        tripViewModel.restoreTripAndExtraTime()
    }

    override fun onStop() {
        super.onStop()
        // Subscriptions end at stop and are created again by presenter.onStart when the activity
        // restarts.
        presenter.disposeSubscriptions()
        tripViewModel.stopAllPolling()
    }

    /**
     * Shows the new fragment only if no fragment has the tag, or the existing one is hidden or not
     * visible. Otherwise the new instance is dropped. For example, two pauseInfoEvents while
     * PrePauseInfoFragment is visible show it only once.
     */
    private fun showFragmentIfHidden(fragment: Fragment, animations: FragmentAnimations = slideAnimations, allowStateLoss: Boolean = false, tag: String? = null) {
        val existing = supportFragmentManager.findFragmentByTag(tag)
        if (existing == null || !existing.isVisible) {
            supportFragmentManager.showFragment(fragment, R.id.fullscreen_fragment_container, animations, tag, allowStateLoss = allowStateLoss)
        }
    }

    override fun showTripHistory() {
        startProfileActivity("TripHistory")
    }
    override fun showOrders() {
        startProfileActivity("Orders")
    }
    override fun showInvoices() {
        startProfileActivity("Invoices")
    }
    override fun showHelp() {
        startProfileActivity("Intercom")
    }
    override fun openProfile(subscreen: String?) {
        startProfileActivity(subscreen)
    }
    /**
     * A null subscreen adds no extra, so ProfileActivity opens on whatever it shows without
     * "EXTRA_PROFILE_SUBSCREEN".
     */
    private fun startProfileActivity(subscreen: String?) {
        val intent = Intent(this, ProfileActivity::class.java)
        if (subscreen != null) {
            intent.putExtra("EXTRA_PROFILE_SUBSCREEN", subscreen)
        }

        startActivity(intent)
    }
    override fun showOnlineLabel() {
        // titleView serves as the offline label: it is hidden when online and shown when offline.
        binding.titleView.visibility = View.GONE
    }
    override fun showOfflineLabel() {
        binding.titleView.visibility = View.VISIBLE
    }
    override fun openProductPurchaseOnboarding() {
        val intent = Intent(this, OnboardingActivity::class.java)
        // Opens onboarding as an existing user going straight to a product purchase.
        intent.putExtra("key_is_new_user", false)
        intent.putExtra("key_is_product_purchase", true)
        startActivity(intent)
    }
    override fun showPaymentMethod() {
        startProfileActivity("PaymentMethod")
    }
    /**
     * Derived from the intent that launched this activity, read again on each call.
     */
    override fun getCurrentDestination(): NavigationTarget = NavigationTarget.fromIntent(intent)
    override fun asContext(): Context = this
    override fun getApp(): Application = application
    override fun navigateToLogin() {
        (application as? App)?.logout()
        ActivityStarter.start(this, OnboardingActivity.createAuthRequiredIntent(this))
    }

    override fun getLayoutId(): Int { return 0}
    override fun getRootView(): View { return binding.root }
    override fun openStationDetail(stationId: String) {
        // The map fragment is read now, not when the delay ends. It is highlighted 1000 ms later
        // on the main thread, and nothing happens if it was null.
        val mapFragment = stationsMapFragment
        Handler(mainLooper).postDelayed(
            { highlightStation(mapFragment, stationId) },
            1_000
        )
    }
    override fun showStationsListMap() {
        val stationsMapFragment = StationsMapFragment.newInstance(isInPreviewMode = false)
        // replace puts a new map instance in the container on each call. commit is asynchronous,
        // so stationsMapFragment stays null until the transaction runs.
        supportFragmentManager.beginTransaction()
            .replace(io.intercom.android.R.id.fragment_container, stationsMapFragment, "StationsMap")
            .commit()
        // Logged on every call, including the one from onCreate.
        analytics.logEvent("Open tab - Map")
    }
    /**
     * Resource ids and plain texts both end in ErrorActivity's generic error screen.
     */
    override fun showErrorResId(stringResId: Int) { showErrorMessageText(asContext().getString(stringResId)) }
    override fun showErrorMessageText(message: String?) { ErrorActivity.startGenericError(this, "", message) }
    override fun showErrorStringRes(stringId: Int, isWarning: Boolean) { showErrorDialog(getString(stringId), isWarning) }
    override fun showAppUpgradePrompt() { ErrorActivity.startUpdateRequired(this) }
    /**
     * The error icon is shown only for warnings. Otherwise 0 is passed as the icon.
     */
    override fun showErrorDialog(message: String, isWarning: Boolean) {
        SnackbarHelper.showSnackbar(this, message, if (isWarning) R.drawable.error_icon else 0)
    }

    /**
     * Uses addFragment with a horizontal slide, unlike the trip screens, which go through
     * showFragment. It allows state loss so it can run after state is saved.
     */
    private fun showReportDamageDialog(reportDamageData: ReportDamageData) {
        supportFragmentManager.addFragment(
            ReportDamageConfirmFragment.newInstance(reportDamageData), R.id.fullscreen_fragment_container, FragmentAnimations(
                R.anim.slide_in_right2, R.anim.slide_out_left2, R.anim.slide_in_right2, R.anim.slide_out_left2
            ), "ReportDamage", allowStateLoss = true
        )
    }

    private fun showCustomDamageInput() {
        supportFragmentManager.addFragment(
            ReportDamageFragment.newInstance(), R.id.fullscreen_fragment_container, FragmentAnimations(
                R.anim.slide_in_right2, R.anim.slide_out_left2, R.anim.slide_in_right2, R.anim.slide_out_left2
            ), "CustomDamageInput", allowStateLoss = true
        )
    }

    /**
     * Only super users can open the drawer. All others get it locked closed. This is checked once,
     * in onCreate.
     */
    private fun updateDrawerLockMode() {
        val isSuperUser = SessionState.getInstance().isSuperUser

        if (isSuperUser) {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else {
            binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
    }

    private fun showActiveTripBanner() {
        // replace keeps a single banner in trip_app_banner when onCreate runs again after
        // recreation.
        supportFragmentManager.beginTransaction()
            .replace(R.id.trip_app_banner, ActiveTripBannerFragment(), "ActiveTripBanner")
            .commit()
    }

    private fun showVirtualCapabilitiesPreference() {
        // Shown as a dialog, outside the fullscreen container, under its own tag.
        TripActionDialogFragment().show(
            supportFragmentManager, "VirtualCapabilitiesPreference"
        )
    }

    /**
     * Does nothing unless the map fragment exists and implements TextConsumer.
     */
    private fun highlightStation(mapFragment: StationsMapFragment?, stationId: String) {
        (mapFragment as? TextConsumer)?.accept(stationId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code is forwarded, unchanged, to the map fragment found by tag.
        // Results for other codes go only to super.
        if (requestCode == 7) {
            stationsMapFragment?.onActivityResult(7, resultCode, data)
        }
    }

    companion object {
    }
}
