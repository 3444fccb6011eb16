package no.talrebex.bysykkel.ui.main

import android.app.Application
import android.content.Context
import no.talrebex.bysykkel.NavigationRequest

interface MainView {
    /**
     * A null result makes the FCM token update complete without sending.
     */
    fun getApp(): Application? = getApplication2()
    fun getCurrentDestination(): NavigationRequest?

    fun showStationMap()
    fun showSettings()
    fun openProfile(url: String? = null) = openProfileSubscreen(url)
    fun showTripHistory()
    fun openStationDetail(id: String)
    fun showHelp()

    fun showOnlineLabel()
    fun showOfflineLabel()

    fun showLoading()
    fun showError()

    fun navigateToLogin()

    fun showAppUpgradePrompt()

    fun getApplication2(): Application?
    fun asContext(): Context
    fun openProfileSubscreen(subscreen: String?)
    fun showStationsListMap()

    fun showErrorResId(stringResId: Int)
    fun showErrorMessageText(message: String?)
    fun showErrorStringRes(stringId: Int, isWarning: Boolean)
    fun showErrorDialog(message: String, isWarning: Boolean)

    // ---- what the map screen asks for, under its names, and what each opens ----

    /** The account and profile. */
    fun openAccount() = openProfileSubscreen(null)

    /** Unpaid invoices. */
    fun onMapPaused() = showSettings()

    /** A suspended account: the support chat. */
    fun onMapCreated() = showHelp()

    /** A missing or expired card: the payment method. */
    fun clearMap() = showError()

    /** Unpaid orders. */
    fun showMapError() = showStationMap()

    /** No subscription: the product purchase. */
    fun showProgress() = showLoading()
}
