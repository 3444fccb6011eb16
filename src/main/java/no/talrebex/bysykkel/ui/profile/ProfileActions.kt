/*
 * Declares the callbacks the user management screen sends to its controller: purchase and renewal
 * toggles, give-away confirmation, checkout, logout, accept and reject, and lifecycle events. It
 * extends ForegroundCallback, and attachScreen hands the implementer the ProfileScreen it drives.
 */
package no.talrebex.bysykkel.ui.profile

import no.talrebex.bysykkel.messages.ForegroundCallback
import no.talrebex.bysykkel.model.ObosGiveAway

/**
 * Interface for the user management screen.
 *
 */
interface ProfileActions: ForegroundCallback {
    fun showCancelDialog()
    fun attachScreen(screen: ProfileScreen)
    fun onPurchaseClicked()
    fun onRenewClicked()
    fun onDisableRenewal()
    fun onEnableRenewal()
    fun onRefresh()
    /**
     * Takes the give-away, a recipient address that may be null, and one callback for a successful
     * give or transfer and one for a failed one.
     */
    fun showGiveAwayConfirm(giveAway: ObosGiveAway,
                            recipientEmailAddress: String?,
                            onOperationSucceeded: () -> Unit,
                            onGiveOrTransferFailed: () -> Unit)

    fun onDestroy()
    fun onResume()
    fun onPause()
    fun onStartUp()
    fun onLogout()
    fun onAccept()
    fun onReject()
    fun onViewReady()
    fun onCheckout()
    fun onStop()
}
