package no.talrebex.bysykkel

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build

import no.talrebex.bysykkel.pricing.ConnectivityState

/**
 * Keeps [ConnectivityState] current after the value read at start: the system reports each change
 * of the default network here, and the app's own test ([App.isNetworkAvailable]) decides whether it
 * counts as online.
 */
class NetworkStateCallback(private val app: App) : ConnectivityManager.NetworkCallback() {

    override fun onAvailable(network: Network) {
        ConnectivityState.setConnected(app.isNetworkAvailable(), "Network available")
    }

    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        ConnectivityState.setConnected(app.isNetworkAvailable(), "Network capabilities changed")
    }

    override fun onLost(network: Network) {
        ConnectivityState.setConnected(false, "Network lost")
    }

    companion object {
        /**
         * Default-network callbacks exist from API 24 on; on older versions the value read at
         * start stays.
         */
        fun register(app: App) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val connectivityManager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.registerDefaultNetworkCallback(NetworkStateCallback(app))
            }
        }
    }
}
