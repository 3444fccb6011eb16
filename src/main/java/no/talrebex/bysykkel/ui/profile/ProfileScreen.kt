/*
 * Declares what the user management screen can be told to do by its ProfileActions implementation,
 * which receives it through attachScreen. Most calls come in show/hide or enable/disable pairs:
 * the subscription and renewal area, the Obos membership and give-away section, the MilanAtm row,
 * notification dots, the support phone number, and progress and error feedback. Other calls
 * navigate one way, such as openPayments, openTripHistory and logOutToOnboarding. Content arrives
 * as strings, string resource IDs, a User, an ObosGiveAway, a RenewalState or a BannerLevel.
 * getContext may return null, so callers that build strings from it need a fallback.
 */
package no.talrebex.bysykkel.ui.profile

import android.content.Context
import no.talrebex.bysykkel.model.ObosGiveAway
import no.talrebex.bysykkel.model.User

interface ProfileScreen {
    fun hidePaymentMethodNotificationDot()
    fun showRenewalCta()
    fun hideMilanAtmSubtitles()
    fun showSubscriptionDetails(header: String, detailLine1: String, detailLine2: String)
    fun showObosMembership()
    fun showMilanAtmSubscriptionRequired()
    fun showObosError(resId: Int)
    fun hidePaymentsNotificationDot()
    fun openProfileEdit()
    fun showRenewalProgress()
    fun hideSupportPhoneNumber()
    fun showObosDisconnectLink()
    fun showSupportPhoneNumber(number: String)
    fun showCheckoutConfirmation(title: String, message: String)
    fun showGiveAwayDetails(resource: Int, giveAway: ObosGiveAway, firstName: String)
    fun openTripHistory()
    fun showMilanAtmRow()
    fun disableMilanAtmRow()
    fun showObosDescription(resId: Int)
    fun logOutToOnboarding()
    fun showObosProgress(resId: Int)
    fun showErrorSnackbar(message: String)
    fun showObosActionButton(text: String)

    fun openPayments()
    fun showSubscriptionActionButton()

    fun hideRenewalProgress()
    fun openMilanAtmScreen()

    fun hideObosDisconnectLink()
    fun hideObosMembership()

    fun hideObosError()
    fun showPaymentMethodNotificationDot()

    fun startIntercomConversation()
    fun hideObosActionButton()
    fun hideSubscriptionActionButton()
    fun showMilanAtmNoCardAttached()
    fun hideRenewalCta()
    fun showMilanAtmSerialNumber(serialNumber: String)
    fun showPaymentCard(message: String, level: BannerLevel)
    fun showPaymentsNotificationDot()
    fun openNotificationOptions()
    fun hideObosProgress()
    fun openAboutScreen()
    fun enableMilanAtmRow()
    fun showRenewalState(message: String, state: RenewalState)
    fun openProductPurchaseOnboarding()
    fun showMilanAtmCardNotValid()
    fun showUser(user: User)
    fun hideMilanAtmRow()
    fun getContext(): Context?
}
