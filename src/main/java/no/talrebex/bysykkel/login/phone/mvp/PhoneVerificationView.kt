/*
 * Callbacks PhoneVerificationPresenter makes to drive the phone-entry screen: progress, the shown
 * prefix, specific errors and the move to code entry.
 */
package no.talrebex.bysykkel.login.phone.mvp

interface PhoneVerificationView {

    fun showErrorResource(messageResId: Int)

    fun showError(error: Throwable)

    fun showProgress()
    fun hideProgress()

    fun showPrefix(prefix: String)
    fun showInvalidNumber()
    fun showUnknownNumber()
    fun showNumberInUse()
    fun showRateLimited(blockedDurationInMinutes: Int)
    /**
     * smsCode defaults to null; the login path sets it only when mock users are enabled.
     */
    fun proceedToSmsCodeVerification(phoneNumber: String, smsCode: String? = null)
}
