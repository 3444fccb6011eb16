/*
 * Screen operations the main presenter drives, namely navigation, online and offline labels, the
 * login redirect, the upgrade prompt and error display, plus two getters it reads: getApp, whose
 * null makes the server-side token update fail, and getCurrentDestination, which is routed on each
 * resume.
 */
package no.talrebex.bysykkel.ui.main

import android.app.Application
import android.content.Context
import no.talrebex.bysykkel.NavigationRequest

interface MainView {
    fun getApp(): Application?
    fun getCurrentDestination(): NavigationRequest?

    fun showOrders()
    fun showInvoices()
    fun openProfile(url: String? = null)
    fun showTripHistory()
    fun openStationDetail(id: String)
    fun showHelp()

    fun showOnlineLabel()
    fun showOfflineLabel()

    fun openProductPurchaseOnboarding()
    fun showPaymentMethod()

    fun navigateToLogin()

    fun showAppUpgradePrompt()

    fun asContext(): Context
    fun showStationsListMap()

    fun showErrorResId(stringResId: Int)
    fun showErrorMessageText(message: String?)
    fun showErrorStringRes(stringId: Int, isWarning: Boolean)
    fun showErrorDialog(message: String, isWarning: Boolean)
}
