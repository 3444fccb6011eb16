package no.talrebex.bysykkel.login.onetime.ui

/**
 * The SMS-code screen as PhoneVerificationPresenter drives it. Every call arrives through a
 * nullable reference, so none is made after the presenter's detachView. Note the names that do
 * not say what the screen does: hideProgress enables submit, navigateToMain disables it, and
 * closeScreen moves on to the step after login.
 */
interface OneTimeCodeView {
    fun showNoNetworkError()
    fun triggerSync()
    fun hideProgress()
    fun showProgress()
    fun closeScreen()
    fun navigateToMain()
    fun showGenericError()
    fun showCodeExpiredError()
    fun showVerificationError()
    fun showInvalidCodeError()
}
