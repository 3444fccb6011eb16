package no.talrebex.bysykkel.ui.profile.base

/**
 * The Milan ATM card screen as AtmCardPresenter drives it. Helper-text calls take a string resource,
 * 0 clearing the text.
 */
interface AtmCardView {

    enum class MessageType { CARD_ADDED, CARD_REMOVED, GENERIC_ERROR }

    /**
     * The action button's label: add a card, remove the one on file, or none (the button is then
     * hidden).
     */
    enum class ActionType { ADD_CARD, REMOVE_CARD, NONE }

    fun showMessage(messageType: MessageType)
    fun showError(message: String)
    fun showCardInfo()
    fun hideCardInfo()
    fun setCardDetails(cardNumber: Int, serialNumber: String)
    fun setCardMissing()
    fun showValidity()
    fun hideValidity()
    fun setInputVisible(visible: Boolean)
    fun clearInputs()
    fun setCardIdHelperText(resId: Int)
    fun setSerialHelperText(resId: Int)
    fun setPinHelperText(resId: Int)
    fun setActionText(actionType: ActionType)
    fun showActionButton()
    fun hideActionButton()
    fun setActionEnabled(enabled: Boolean)
    fun showHeaderIcon()
    fun clearHeaderIcon()
    fun showProgress()
    fun hideProgress()
    fun showAtmInfoDialog()
    fun closeScreen()
}
