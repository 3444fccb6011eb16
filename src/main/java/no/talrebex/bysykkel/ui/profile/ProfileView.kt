/*
 * Declares the widget operations ProfilePresenter performs on the payment card screen;
 * ProfileFragment implements them on its view binding. getHostContext may return null, and the
 * presenter then uses empty strings or skips toasts.
 */
package no.talrebex.bysykkel.ui.profile

import android.content.Context

/**
 * View interface for the payment card screen.
 *
 */
interface ProfileView {
    fun disableRemoveButton()
    fun hideCardPanel()
    fun showLoadingIndicator()
    fun hideAddButton()
    fun hideLoadingIndicator()
    fun enableRemoveButton()
    fun showCardPanel()
    fun showRemoveCardDialog()
    fun showProgressBar()
    fun showError(errorMessage: String)
    fun hideProgressBar()
    fun showAddButton()
    fun showMessage(resource: Int)
    fun showCardRemoved()
    fun setCardDescription(description: String)
    fun notifyPaymentMethodUpdated(isUpdated: Boolean)
    fun setButtonText(buttonText: String)
    fun openWebUrl(webUrl: String)
    fun getHostContext(): Context?
}
