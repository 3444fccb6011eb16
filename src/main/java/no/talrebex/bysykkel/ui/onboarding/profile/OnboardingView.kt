/*
 * Declares the calls a caller can make on an onboarding screen. They switch between the start,
 * terms and redeem screens, toggle loading, retry, progress and empty states, and show text either
 * as strings or as resource ids. They also animate between two ProfileDataField values. The
 * interface holds no state, so any order of calls is left to the implementer and its caller.
 */
package no.talrebex.bysykkel.ui.onboarding.profile

interface OnboardingView {
    fun initViews()

    fun showStartScreen()

    fun showTermsScreen()

    fun showRedeemScreen()

    fun dismissDialog()


    fun showLoading()

    fun hideLoading()

    fun showRetry()

    fun hideRetry()

    fun setRetryVisible(isVisible: Boolean)

    fun showNetworkError()


    /**
     * Takes a string resource id, unlike showTitle, which takes ready text.
     */
    fun setTitleRes(titleRes: Int)

    fun showTitle(title: String)

    fun showSubtitle(subtitle: String)

    fun showRedeemCode(code: String)

    fun setButtonEnabled(enabled: Boolean)

    fun setSkipEnabled(enabled: Boolean)

    fun setProgressValue(progressValue: Int)

    fun setProgressVisible(visible: Boolean)

    fun showCancelDialog()

    fun showWarning(message: String)

    fun animateTransition(from: ProfileDataField, to: ProfileDataField)

    fun animateSwap(from: ProfileDataField, to: ProfileDataField)

    fun goBack()

    fun showSuccess()


    fun showEmptyState()

    fun hideEmptyState()

    fun showMessage(message: String)


    fun showErrorRes(errorRes: Int)


    fun hideKeyboard()

    fun showPurchaseSuccess()

    fun finishScreen()
}
