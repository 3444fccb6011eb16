package no.talrebex.bysykkel

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.google.firebase.FirebaseApp
import no.talrebex.bysykkel.messages.ForegroundTracker
import no.talrebex.bysykkel.pricing.TripState
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.backend.BackendStandIn
import java.lang.reflect.Modifier

/**
 * The application Robolectric starts (it picks up "Test" + the manifest's application class).
 * Before App starts as it does on a device, it does what the host does there and Robolectric
 * doesn't: Firebase's init provider runs first, and the backend setting points at a fresh backend
 * stand-in on this machine.
 */
class TestApp : App() {
    override fun onCreate() {
        backend?.close()
        backend = BackendStandIn.start(0).also { System.setProperty("bysykkel.backend", it.baseUrl()) }
        FirebaseApp.initializeApp(this)
        // A spinner's setSelection reports the selection later and only when it changed, as on a
        // device (Robolectric otherwise calls the listener at once on every call, and a screen that
        // selects what its listener reports loops forever).
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        // A device online has a validated internet network; Robolectric's default network isn't
        // validated, and the app (App.isNetworkAvailable) would start offline.
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.activeNetwork, capabilities)
        // A device starts each process with the app's objects fresh; Robolectric keeps them from
        // one test to the next: the trip of an earlier test (TripState) and the screens it left
        // started (ForegroundTracker) are cleared as a new process would have them.
        TripState.setTrip(null)
        // The session store likewise: each field as a new SessionState has it (a save thread the
        // previous test left running then writes nothing of that test's session into this one's).
        val fresh = SessionState()
        for (field in SessionState::class.java.declaredFields.filter { !Modifier.isStatic(it.modifiers) }) {
            field.isAccessible = true
            field.set(SessionState.instance, field.get(fresh))
        }
        // And Material's snackbar queue: a snackbar the previous test left showing would hold back
        // every new one (its timeout was posted to a looper that has since been reset).
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        shadowOf(Looper.getMainLooper()).idle()
        while (!ForegroundTracker.isInBackground()) ForegroundTracker.onForegroundLeft()
        super.onCreate()
    }

    companion object {
        /** The backend stand-in of the running test. */
        @JvmStatic
        var backend: BackendStandIn? = null
    }
}
