/*
 * Declares the presenter operations that RedeemCodeFragment calls for attaching, input, focus,
 * button state, validation and disposal.
 */
package no.talrebex.bysykkel.ui.onboarding.redeem

interface RedeemCodePresenterContract {
    fun attachView(view: RedeemCodeView)
    fun detachView()
    fun dispose()
    fun setRedeemCode(redeemCode: String)
    fun onFocusChanged(hasFocus: Boolean)
    fun refreshButtonState()
    fun validateRedeemCode()
}
