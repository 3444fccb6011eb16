package no.talrebex.bysykkel

import com.google.firebase.FirebaseApp
import stubs.backend.BackendStandIn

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
        super.onCreate()
    }

    companion object {
        /** The backend stand-in of the running test. */
        @JvmStatic
        var backend: BackendStandIn? = null
    }
}
