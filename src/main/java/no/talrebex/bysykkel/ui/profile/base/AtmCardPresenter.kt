/*
 * Receives the card screen's lifecycle steps, field edits and add or remove requests from
 * AtmCardFragment.
 */
package no.talrebex.bysykkel.ui.profile.base

interface AtmCardPresenter {
    fun attachView(view: AtmCardView)
    fun onDetach()
    fun onViewReady()
    fun onCardIdChanged(cardId: String)
    fun onSerialChanged(serial: String)
    fun onPinChanged(pin: String)
    fun onAddCard()
    fun onRemoveCard()
}
