/*
 * Lists the screen callbacks for phone verification: progress, navigation, closing, and one
 * message for each error case.
 */
package no.talrebex.bysykkel.login.onetime.ui

interface PhoneVerificationView {
    fun showNoNetworkError()
    fun onPhoneVerified()
    fun hideProgress()
    fun showProgress()
    fun closeScreen()
    fun navigateToMain()
    fun showGenericError()
    fun showCodeExpiredError()
    fun showVerificationError()
    fun showInvalidCodeError()
}
