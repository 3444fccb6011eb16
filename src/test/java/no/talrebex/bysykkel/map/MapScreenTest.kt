package no.talrebex.bysykkel.map

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.plugins.annotation.Circle
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import io.reactivex.Single
import no.talrebex.bysykkel.AppTest
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.main.MainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.TimeUnit

/** The main screen (map, station sheet) as the logged-in seed user reaches it from the launcher. */
abstract class MapScreenTest : AppTest() {

    companion object {
        val TORVET = LatLng(63.4305, 10.3951)
        val SOLSIDEN = LatLng(63.4346, 10.4132)
        val NIDAROSDOMEN = LatLng(63.4269, 10.3969)
        val BAKKLANDET = LatLng(63.4298, 10.4047)
        val SAMFUNDET = LatLng(63.4225, 10.395)
    }

    lateinit var main: MainActivity
    private var controller: ActivityController<MainActivity>? = null

    val map: MapboxMap get() = main.findViewById<MapView>(R.id.mapview).mapboxMap

    /**
     * Logs in (unless done), starts the app from the launcher and waits for the stations on the map.
     * A main screen opened before is closed first.
     */
    fun openMainScreen(loggedIn: Boolean = false): MainActivity {
        controller?.pause()?.stop()?.destroy()
        if (!loggedIn) logIn()
        controller = follow(launch().get(), MainActivity::class.java).also { main = it.get() }
        waitFor("the stations on the map") { symbols().takeIf { it.size == 5 } }
        return main
    }

    fun symbols(): List<Symbol> =
        map.annotationManagers.filterIsInstance<SymbolManager>().flatMap { it.annotationList }

    fun circles(): List<Circle> =
        map.annotationManagers.filterIsInstance<CircleManager>().flatMap { it.annotationList }

    fun symbolAt(latLng: LatLng): Symbol? = symbols().firstOrNull { it.latLng == latLng }

    /** A tap on the station's marker. */
    fun tapStation(latLng: LatLng) {
        map.clickAnnotationAt(latLng)
        idle()
    }

    fun <V : View> view(id: Int): V = main.findViewById(id)

    /** What the station sheet shows. */
    fun sheetTexts(): List<String> = texts(view(R.id.station_details_fragment))

    /** The visible texts, with the no-break spaces of money amounts as plain spaces. */
    fun texts(root: View): List<String> = visibleTexts(root).map { it.replace('\u00A0', ' ') }

    fun grantLocationPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** A fresh, accurate GPS fix at [latLng], as the device reports it. */
    fun moveUserTo(latLng: LatLng) {
        // The app asks for a fix at most every 1.5 s (of the device's clock).
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = latLng.latitude
            longitude = latLng.longitude
            accuracy = 5f
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        idle()
    }

    /** The value of [single], idling the main looper meanwhile (the app answers on it). */
    fun <T : Any> await(single: Single<T>): T {
        var value: T? = null
        var error: Throwable? = null
        val disposable = single.subscribe({ value = it }, { error = it })
        try {
            return waitFor("an answer") { error?.let { throw it }; value }
        } finally {
            disposable.dispose()
        }
    }

    /** Lets the app run for [ms] (main looper and background work). */
    fun settle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            idle()
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }
}

/**
 * The seed user made ready to ride through the app's own calls, with billing paid: the unpaid
 * order paid off and a day pass bought and paid.
 */
fun MapScreenTest.becomeRider() {
    backend.state.billingPaid = true
    logIn()
    val repository = app.bysykkelService
    await(repository.getUnpaidOrders())
    val order = await(repository.placeSubscription("p-day"))
    await(repository.payOrderCharge(order.orderId, false))
}
