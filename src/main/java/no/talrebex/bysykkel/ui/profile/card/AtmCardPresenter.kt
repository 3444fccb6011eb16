package no.talrebex.bysykkel.ui.profile.card

import io.reactivex.disposables.CompositeDisposable
import java.util.Locale
import java.util.regex.Pattern
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.model.AttachPartnerAccountServerError
import no.talrebex.bysykkel.model.DetachPartnerAccountServerError
import no.talrebex.bysykkel.model.MilanAtmCard
import no.talrebex.bysykkel.model.MilanAtmInput
import no.talrebex.bysykkel.model.PartnerId
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.ui.profile.base.AtmCardView
import timber.log.Timber
import no.talrebex.bysykkel.ui.profile.base.AtmCardPresenter as AtmCardActions

/**
 * Milan ATM card screen. With no card on file it shows the inputs (card id, serial number and the
 * third field, sent as the fiscal code) and the action button adds the card; with a card it shows
 * the card and the action button removes it. The header, which carries the info icon while no card
 * is on file, opens the info dialog. The card on file is read from the session user, and the
 * session user is updated after each change, so the account tab shows it on return.
 */
class AtmCardPresenter(private val bysykkelService: TripRepository) : AtmCardActions {

    private var view: AtmCardView? = null
    private val disposables = CompositeDisposable()

    private var cardId = ""
    private var serial = ""
    private var pin = ""

    override fun attachView(view: AtmCardView) {
        this.view = view
    }

    override fun onDetach() {
        disposables.clear()
        view = null
    }

    override fun onCardIdChanged(cardId: String) {
        this.cardId = cardId
        validate()
    }

    override fun onSerialChanged(serial: String) {
        this.serial = serial
        validate()
    }

    override fun onPinChanged(pin: String) {
        this.pin = pin.uppercase(Locale.ROOT)
        validate()
    }

    /**
     * The header tap: explains the card while none is on file.
     */
    override fun onAddCard() {
        if (currentCard() == null) view?.showAtmInfoDialog()
    }

    /**
     * The action button: adds the typed card, or removes the one on file.
     */
    override fun onRemoveCard() {
        if (currentCard() == null) addCard() else removeCard()
    }

    private fun currentCard(): MilanAtmCard? =
        SessionState.getInstance().currentUser?.partnerAccounts?.filterIsInstance<MilanAtmCard>()?.firstOrNull()

    override fun onViewReady() {
        val card = currentCard()
        view?.hideProgress()
        view?.showCardInfo()
        if (card != null) {
            view?.setCardDetails(card.identificationNumber ?: 0, card.serialNumber)
            if (card.isValid == false) view?.showValidity() else view?.hideValidity()
            view?.setInputVisible(false)
            view?.clearHeaderIcon()
            view?.setActionText(AtmCardView.ActionType.REMOVE_CARD)
            view?.setActionEnabled(true)
        } else {
            view?.setCardMissing()
            view?.hideValidity()
            view?.setInputVisible(true)
            view?.showHeaderIcon()
            view?.setActionText(AtmCardView.ActionType.ADD_CARD)
            view?.setActionEnabled(inputsValid())
        }
        view?.showActionButton()
    }

    private fun inputsValid(): Boolean =
        idPattern.matcher(cardId).matches() && serialPattern.matcher(serial).matches() &&
            fiscalCodePattern.matcher(pin).matches()

    /**
     * An empty field shows no error; a filled one that does not match shows its error.
     */
    private fun validate() {
        view?.setCardIdHelperText(
            if (cardId.isEmpty() || idPattern.matcher(cardId).matches()) 0 else R.string.milan_atm_error_invalid_id_number)
        view?.setSerialHelperText(
            if (serial.isEmpty() || serialPattern.matcher(serial).matches()) 0 else R.string.milan_atm_error_wrong_serial_number_length)
        view?.setPinHelperText(
            if (pin.isEmpty() || fiscalCodePattern.matcher(pin).matches()) 0 else R.string.milan_atm_error_wrong_fiscal_code_length)
        if (currentCard() == null) view?.setActionEnabled(inputsValid())
    }

    private fun addCard() {
        if (!inputsValid()) return
        view?.showProgress()
        view?.setActionEnabled(false)
        disposables.add(
            bysykkelService.attachMilanAtmCard(MilanAtmInput(cardId.toInt(), serial, pin))
                .subscribe({ card ->
                    storeCard(card)
                    view?.hideProgress()
                    view?.clearInputs()
                    view?.showMessage(AtmCardView.MessageType.CARD_ADDED)
                    view?.closeScreen()
                }, { error ->
                    Timber.w(error, "Attaching the Milan ATM card failed")
                    view?.hideProgress()
                    view?.setActionEnabled(true)
                    showFailure(error)
                })
        )
    }

    private fun removeCard() {
        view?.showProgress()
        view?.setActionEnabled(false)
        disposables.add(
            bysykkelService.detachPartner(PartnerId.MILAN_ATM)
                .subscribe({
                    storeCard(null)
                    view?.hideProgress()
                    view?.showMessage(AtmCardView.MessageType.CARD_REMOVED)
                    view?.closeScreen()
                }, { error ->
                    Timber.w(error, "Detaching the Milan ATM card failed")
                    view?.hideProgress()
                    view?.setActionEnabled(true)
                    showFailure(error)
                })
        )
    }

    /**
     * Replaces the Milan ATM card of the session user (null removes it).
     */
    private fun storeCard(card: MilanAtmCard?) {
        val user = SessionState.getInstance().currentUser ?: return
        user.partnerAccounts = user.partnerAccounts.filterNot { it is MilanAtmCard } + listOfNotNull(card)
        SessionState.getInstance().setUser(user)
    }

    /**
     * The backend's own message when it refused the change, the generic text otherwise.
     */
    private fun showFailure(error: Throwable) {
        val message = when (error) {
            is AttachPartnerAccountServerError -> error.message
            is DetachPartnerAccountServerError -> error.message
            else -> null
        }
        if (message.isNullOrBlank()) view?.showMessage(AtmCardView.MessageType.GENERIC_ERROR) else view?.showError(message)
    }

    companion object {
        /** The same rules as the Milan ATM step of the purchase flow. */
        private val idPattern = Pattern.compile("^[0-9]{1,4}$")
        private val serialPattern = Pattern.compile("^[0-9]{9}$")
        private val fiscalCodePattern = Pattern.compile("^[A-Z0-9]{16}$")
    }
}
