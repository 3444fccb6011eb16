package no.talrebex.bysykkel.ui.main

import android.app.Application
import no.talrebex.bysykkel.NavigationRequest

internal interface MainView {
    /**
     * A null result makes the FCM token update complete without sending.
     */
    fun getApp(): Application?
    fun getCurrentDestination(): NavigationRequest?

    fun showStationMap()
    fun showSettings()
    fun openProfile(url: String? = null)
    fun showTripHistory()
    fun openStationDetail(id: String)
    fun showHelp()

    fun showOnlineLabel()
    fun showOfflineLabel()

    fun showLoading()
    fun showError()

    fun navigateToLogin()

    fun showAppUpgradePrompt()
}
