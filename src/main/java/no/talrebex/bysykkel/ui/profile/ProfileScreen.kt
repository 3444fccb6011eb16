package no.talrebex.bysykkel.ui.profile

import android.content.Context
import no.talrebex.bysykkel.model.ObosGiveAway
import no.talrebex.bysykkel.model.User

/**
 * Screen contract for user and subscription management. Most calls come in show and hide pairs for
 * one element each. Unlike ProfileView.getHostContext, getContext returns a non-null Context, so
 * implementations must stay attached while it can be called.
 */
interface ProfileScreen {
    fun hideCardAddedMessage()
    fun showSubscriptionError()
    fun showCardLoading()
    fun showCardDetails(brand: String, lastFour: String, expiry: String)
    fun hideCardDetails()
    fun showRenewalPrompt()
    fun showErrorResource(resId: Int)
    fun showEmptyState()
    fun hideEmptyState()
    fun showRetryButton()
    fun hideRetryButton()
    fun showSubscriptionDetails()
    fun showUserName(name: String)
    fun showAddress(name: String, name2: String)
    fun showGiveAwayDetails(resource: Int, giveAway: ObosGiveAway, firstName: String)
    fun showProgress()
    fun hideProgress()
    fun showSuccess()
    fun showMessageResource(resId: Int)
    fun dismissDialog()
    fun showTitleResource(resId: Int)
    fun openLink(link: String)
    fun showToast(text: String)

    fun showRenewalToggle()
    fun hideRenewalToggle()

    fun showCancelButton()
    fun hideCancelButton()

    fun enableRenewalSwitch()
    fun disableRenewalSwitch()

    fun showNoSubscription()
    fun hideNoSubscription()

    fun showCurrentPlan()
    fun hideCurrentPlan()
    fun navigateBack()
    fun showLoadingDialog()
    fun hideLoadingDialog()
    fun showTitle(name: String)
    fun showDialog(message: String, level: BannerLevel)
    fun showCheckoutButton()
    fun hideCheckoutButton()
    fun showPaymentError()
    fun hidePaymentError()
    fun showConfirmation()
    fun showRenewalState(message: String, state: RenewalState)
    fun showSnackbar()
    fun hideSnackbar()
    fun showUser(user: User)
    fun showAbsentMessage()
    fun getContext(): Context?
}
