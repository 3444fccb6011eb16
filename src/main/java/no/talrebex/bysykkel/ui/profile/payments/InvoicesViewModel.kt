/*
 * Loads the user's invoices page by page, keeps them in a map keyed by id and published as
 * LiveData, and drives the payment controls and one-shot view events of the invoices screen.
 * Payment runs through payInvoices. Each invoice gets a server charge and is then either marked
 * paid or handed to a web flow through redirectUrlEvent, where it waits for
 * onWebFlowResultReceived. Its status is then rechecked and its entry in the map replaced. The
 * unpaidInvoices and settledInvoices snapshots are split from the map after a load or a payment
 * run, and updatePaymentState derives the message, labels, paymentAction and cardState from them
 * and the session user. The click handlers act on those stored choices, and every subscription
 * sits in a CompositeDisposable cleared in onCleared.
 */
package no.talrebex.bysykkel.ui.profile.payments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import java.util.Date
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.PriceFormatter
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.messages.TextWithFormat
import no.talrebex.bysykkel.model.AsyncProcessCompleted
import no.talrebex.bysykkel.model.AsyncProcessCompletionPending
import no.talrebex.bysykkel.model.AsyncProcessCompletionPostponed
import no.talrebex.bysykkel.model.AsyncProcessFailed
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.ChargeCompleted
import no.talrebex.bysykkel.model.ConfirmationSessionStripe
import no.talrebex.bysykkel.model.Invoice
import no.talrebex.bysykkel.model.InvoiceStatus
import no.talrebex.bysykkel.model.PaymentDocumentType
import no.talrebex.bysykkel.model.PaymentIntentCharge
import no.talrebex.bysykkel.model.PaymentIntentServerError
import no.talrebex.bysykkel.model.PenaltyInvoice
import no.talrebex.bysykkel.model.TripInvoice
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.type.PaymentErrorCode
import no.talrebex.bysykkel.ui.payment.PaymentWebStatus
import timber.log.Timber

/**
 * Takes the repository used to page invoices, request charges and check asynchronous completion;
 * loading starts as soon as an instance is built.
 */
class InvoicesViewModel(
  private val bysykkelService: TripRepository
): ViewModel() {

  val contentVisible = MutableLiveData(false)
  /**
   * Holds all invoice state; the insertion order of each LinkedHashMap written here sets the order
   * of invoiceList, which after a load is unpaid first, then settled.
   */
  private val invoicesById = MutableLiveData<Map<String, Invoice>>(emptyMap())
  /**
   * Recomputed on each write to invoicesById, which is why every change builds a new map instead
   * of mutating the current one.
   */
  val invoiceList: LiveData<List<Invoice>> = Transformations.map(invoicesById, ::valuesToList)
  /**
   * Read by onSecondaryButtonClick; updatePaymentState sets it to CHANGE_CARD only when payable
   * invoices exist and the user's card is not expired.
   */
  private var cardState = CardPromptState.UNDEFINED
  /**
   * Both snapshots are split from the map by splitInvoices; replaceInvoice does not touch them, so
   * they lag behind the map until a payment run ends.
   */
  private var unpaidInvoices = listOf<Invoice>()
  private var settledInvoices = listOf<Invoice>()
  /**
   * Set while a web payment waits for its result and cleared after one result, so a second result
   * for the same flow finds no callback and is dropped.
   */
  private var webFlowCallback: PaymentWebFlowCallback? = null

  val loading = MutableLiveData(false)
  val emptyVisible = MutableLiveData(false)
  val errorMessageRes = MutableLiveData<Int>()
  val hasPayableInvoices = MutableLiveData(false)
  val actionVisible = MutableLiveData(false)
  val buttonVisibility = MutableLiveData(PaymentButtonVisibility.HIDDEN)
  val buttonEnabled = MutableLiveData(true)
  val changeCardVisible = MutableLiveData(false)
  val busy = MutableLiveData(false)
  val unpaidSummary = MutableLiveData(UnpaidInvoicesWarningSummary(0, 0.0))
  val message = MutableLiveData(TextWithFormat())
  val primaryButtonLabel = MutableLiveData<Int>()
  val secondaryButtonLabel = MutableLiveData<Int>()

  val errorMessageEvent = SingleLiveEvent<Int>()
  val platformErrorEvent = SingleLiveEvent<UipPlatformError>()
  val showMessageEvent = SingleLiveEvent<Int>()
  val openCardSetupEvent = SingleLiveEvent<Boolean>()
  val singleConfirmationEvent = SingleLiveEvent<SingleInvoicePaymentConfirmationEvent>()
  val bulkConfirmationEvent = SingleLiveEvent<BulkInvoicePaymentConfirmationEvent>()
  val cardExpiredEvent = SingleLiveEvent<Boolean>()
  val addCardEvent = SingleLiveEvent<Boolean>()
  val redirectUrlEvent = SingleLiveEvent<String>()

  /**
   * Viewmodel functions
   */
  private val disposables = CompositeDisposable()

  /**
   * Loading starts on construction; LiveData hands its latest value to observers that attach
   * later.
   */
  init {
    loadInvoices()
  }

  override fun onCleared() {
    // Disposing here stops in-flight loads and payment chains, so their callbacks no longer write
    // LiveData after the screen is gone.
    disposables.clear()
  }

  /**
   * Public drivers
   */

  fun onAddCardClicked() {
    requestCardSetup()
  }

  /**
   * Updates the payment state, removing the payment card
   * expired warning if it has since been fixed, e.g. by adding a
   * new payment card.
   */
  fun refreshPaymentState() {
    // Rebuilds the controls from the current unpaidInvoices snapshot and the session user; no
    // invoices are reloaded.
    updatePaymentState()
  }

  /**
   * Pays all invoices awaiting payment.
   */
  fun payAll() {
    // The offline check comes before showProgress, so the buttons keep their state when nothing is
    // sent.
    if (!ConnectivityState.isConnected()) {
      Timber.d("No network. Cannot pay for list of invoices.")
      showMessage(R.string.reachability_no_connection)
    } else {
      showProgress()
      // Filtering builds a new list, so a later reassignment of unpaidInvoices does not change
      // what this run pays.
      val unpaidInvoicesCopy = unpaidInvoices.filter(PendingInvoiceFilter)
      payInvoices(unpaidInvoicesCopy)
    }
  }

  /**
   * Initiates the process of invoice payment. Sends the request to
   * the server to collect an invoice payment intent, then starts
   * the corresponding flow, and finally checks the state of payment.
   *
   * Performs the network requests sequentially.
   *
   * This method also updates the state of the local invoices to make the
   * purchase controls temporarily inaccessible. Once the payment process
   * is complete, either successfully or in error, the invoices view is
   * updated.
   */
  private fun payInvoices(pendingInvoicesCopy: List<Invoice>) {
    // Flags the invoices as controlled and processing before any request; postValue applies the
    // new map on the main thread rather than at once.
    updateControlledFlag(pendingInvoicesCopy, true)
    // Charges are fetched one invoice at a time on io, and each result is applied on the main
    // thread because awaitWebPayment sets redirectUrlEvent with setValue. Status checks then run
    // on io, and flatMapSingle lets them overlap, so updates can arrive out of list order. The
    // delay-error operators keep later invoices going after one fails and raise the error only at
    // the end. For example, paying A and B where A's web flow is cancelled still requests B's
    // charge before the error branch reports the cancellation.
    val updateFinal = Flowable.fromIterable(pendingInvoicesCopy)
      .concatMapSingleDelayError { currentInvoice ->
        fetchPaymentCharge(currentInvoice)
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .concatMapSingleDelayError { (invoice, charge) ->
        applyPaymentCharge(Pair(invoice, charge))
      }
      .observeOn(Schedulers.io())
      .flatMapSingle { resultantInvoice ->
        refreshInvoiceStatus(resultantInvoice)
      }
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ updatedInvoice ->
        Timber.d("Successfully updated invoice ${updatedInvoice.id}")
        // Only the map changes here; the unpaid and settled snapshots are split again when the
        // whole run ends.
        replaceInvoice(updatedInvoice.id, updatedInvoice)
      }, { err ->
        Timber.w("Invoices payoff failed somewhere in the middle.")
        // On failure, invoices of this run still flagged as processing are turned back into
        // payable ones, then the snapshots and controls are rebuilt from the map before the error
        // is shown.
        busy.value = false
        markFailedInvoices(pendingInvoicesCopy)
        splitInvoices(invoiceList.value!!)
        updatePaymentState()
        updateUserUnpaidFlag()
        // The three web-flow exceptions come from onWebFlowResultReceived; a user cancel is only
        // logged, and any unmatched error gets the generic message.
        when (err) {
          is PaymentIntentServerError -> showPaymentError(err)
          is UipPlatformError -> postPlatformError(err)
          is PaymentFlowCancelledByUser -> Timber.w(err)
          is PaymentFlowCancelledInWeb -> {
            Timber.w(err)
            showMessage(R.string.platform_error_purchase_cancelled)
          }
          is PaymentWebFlowFailed -> {
            Timber.w(err)
            showMessage(R.string.error_payment_default)
          }
          else -> showMessage(R.string.something_went_wrong_try_later)
        }
      }, {
        // Completion needs no status rollback because each invoice has already been replaced by
        // its checked copy.
        busy.value = false
        splitInvoices(invoiceList.value!!)
        updatePaymentState()
        updateUserUnpaidFlag()
      })
    disposables.add(updateFinal)
  }

  /**
   * An invoice whose status fits neither filter ends up in neither list.
   */
  private fun splitInvoices(list: List<Invoice>) {
    unpaidInvoices = list.filter(PendingInvoiceFilter)
    settledInvoices = list.filter(SettledInvoiceFilter)
  }

  private fun markFailedInvoices(list: List<Invoice>) {
    // Keeps only invoices still flagged isProcessing that belong to the failed run, then clears
    // their flags and sets their failure status. A copy already swapped in with isProcessing false
    // keeps its new state. Example: in a run of A and B, A's charge completes and A is replaced,
    // while B fails as OPEN; only B becomes COLLECTION_FAILED.
    val finalValues = invoicesById.value!!
      .asSequence()
      .mapNotNull { it.value.takeIf { mapReplica -> mapReplica.isProcessing } }
      .filter { currentProcessingInvoice ->
        list.any {
          currentProcessingInvoice.id == it.id
        }
      }
      .associateBy { it.id }
      .values
      .map {
        // Statuses other than OPEN and DRAFT stay as they are, so a retry of a COLLECTION_FAILED
        // invoice that fails again stays COLLECTION_FAILED.
        val newStatus = when (it.invoiceStatus) {
          InvoiceStatus.OPEN, InvoiceStatus.DRAFT ->
            InvoiceStatus.COLLECTION_FAILED
          else -> it.invoiceStatus
        }
        Timber.d("New status for invoice ${it.id} on failure: $newStatus")
        when (it) {
          is TripInvoice -> it.copy(
            invoiceStatus = newStatus,
            isProcessing = false,
            controlled = false)
          is PenaltyInvoice -> it.copy(
            invoiceStatus = newStatus,
            isProcessing = false,
            controlled = false)
        }
      }
      .associateBy { it.id }
    // Copying keeps the existing order; putAll overwrites values under keys already present
    // without moving them.
    val update = LinkedHashMap(invoicesById.value!!)
    update.putAll(finalValues)
    invoicesById.value = update
  }

  /**
   * Rebuilds the map in its existing order with one entry swapped. An id not in the map is not
   * added, and the fresh map makes invoiceList emit a new list.
   */
  private fun replaceInvoice(invoiceId: String, newInvoice: Invoice) {
    val oldMap = invoicesById.value!!
    val newMap = LinkedHashMap<String, Invoice>(oldMap.size)
    oldMap.forEach { (id, existing) ->
      newMap[id] = if (id == invoiceId) {
        newInvoice
      } else {
        existing
      }
    }
    invoicesById.value = newMap
  }

  /**
   * Pending invoices are inserted first, which puts unpaid invoices ahead of settled ones in
   * invoiceList.
   */
  private fun publishInvoices(pending: List<Invoice>, paid: List<Invoice>) {
    val finalValue = linkedMapOf<String, Invoice>()
    pending.forEach {
      finalValue[it.id] = it
    }
    paid.forEach {
      finalValue[it.id] = it
    }
    invoicesById.value = finalValue
  }

  /**
   * Hides the pay button and marks the screen busy; updatePaymentState or resetActions restore the
   * controls when the run ends.
   */
  private fun showProgress() {
    buttonVisibility.value = PaymentButtonVisibility.HIDDEN_FOR_PROGRESS
    changeCardVisible.value = false
    busy.value = true
  }

  fun onWebFlowResultReceived(paymentWebFlowStatus: String) {
    // Enum valueOf throws IllegalArgumentException for a string that is not a PaymentWebStatus
    // constant name.
    val status = PaymentWebStatus.valueOf(paymentWebFlowStatus)
    when (status) {
      PaymentWebStatus.SUCCESS -> {
        Timber.i("Payment web flow succeeded.")
        // With no flow waiting, the callback is null and the result is dropped.
        webFlowCallback?.onSuccess()
      }
      PaymentWebStatus.CANCELLED -> {
        webFlowCallback?.onError(PaymentFlowCancelledInWeb())
      }
      PaymentWebStatus.FAILED -> {
        webFlowCallback?.onError(PaymentWebFlowFailed())
      }
      else -> {
        // Any status other than the three named ones counts as a user cancellation, which
        // payInvoices only logs.
        webFlowCallback?.onError(PaymentFlowCancelledByUser())
      }
    }
    // Clearing lets each flow deliver at most one result to the Single built in awaitWebPayment.
    webFlowCallback = null
  }

  /**
   * Initiates payment and performs server requests.
   *
   * Shows progress visuals and disables the pay button, if not
   * already the case.
   */
  fun payInvoice(invoiceId: String) {
    if (!ConnectivityState.isConnected()) {
      Timber.d("No network. Cannot pay for invoice.")
      showMessage(R.string.reachability_no_connection)
    } else {
      showProgress()
      // An id not in the map starts no payment.
      invoicesById.value
        ?.get(invoiceId)
        ?.also {
          payInvoices(listOf(it))
        }
    }
  }

  /**
   * Initiates the process of single invoice payment, requesting confirmation
   * from the viewer.
   */
  fun requestSingleInvoicePayment(invoiceId: String) {
    // Emits at most one event: card expired, add card, or a confirmation carrying the formatted
    // cost and the card's last four digits. The payment itself starts only when the view later
    // calls payInvoice.
    val user = SessionState.instance.currentUser
    if (user?.hasPaymentMethod() == true) {
      // Check that the payment method is not expired
      if (user.paymentMethodExpired()) {
        cardExpiredEvent.value = true
      } else {
        // An unknown id returns without emitting any event.
        val cost = invoicesById.value?.get(invoiceId)?.totalCost ?: return
        val formattedCost = PriceFormatter.format(cost)
        val card = user.paymentMethod as CardPaymentMethod
        singleConfirmationEvent.value = SingleInvoicePaymentConfirmationEvent(
          invoiceId, formattedCost, card.last4Digits)
      }
    } else {
      addCardEvent.value = true
    }
  }

  /**
   * Executes concrete action for the primary payment action button in the invoices view.
   */
  fun onPrimaryButtonClick() {
    // Only updatePaymentState sets paymentAction; before it has run the value is UNDEFINED and the
    // click does nothing.
    when (paymentAction) {
      PaymentAction.CHANGE_CARD -> requestCardSetup()
      PaymentAction.ADD_CARD -> requestCardSetup()
      PaymentAction.PAY_NOW -> {
        // Sums the payable invoices in the current snapshot; for example, OPEN 25.0 and
        // COLLECTION_FAILED 14.5 give 39.5, which is passed to PriceFormatter for the bulk
        // confirmation.
        val totalCost = unpaidInvoices
          .filter(PendingInvoiceFilter)
          .sumOf { it.totalCost }
        val formattedCost = PriceFormatter.format(totalCost)
        val card = SessionState.instance.currentUser!!.paymentMethod as CardPaymentMethod
        bulkConfirmationEvent.value = BulkInvoicePaymentConfirmationEvent(
          formattedCost, card.last4Digits)
      }
      else -> { /* Do nothing */ }
    }
  }

  fun onSecondaryButtonClick() {
    when(cardState) {
      // Only CHANGE_CARD, which is set when a valid card is on file, opens card setup from the
      // secondary button.
      CardPromptState.CHANGE_CARD -> requestCardSetup()
      else -> { /* Do nothing */ }
    }
  }

  private fun loadInvoices() {
    // Resets visibility before the request, so an earlier empty or error state does not show while
    // loading.
    emptyVisible.value = false
    contentVisible.value = false
    hasPayableInvoices.value = false
    loading.value = true
    val finalValues = mutableListOf<Invoice>()
    // Requests at most five pages of 200, at offsets 0, 200, 400, 600 and 800, strictly one after
    // another. takeUntil keeps the first page that reports no next page and then stops, so at most
    // 1000 invoices are collected.
    val loadDisposable = Flowable.range(0, 5)
      .concatMapSingle { pageIndex ->
        bysykkelService.getInvoices(pageIndex * 200, 200)
      }
      .takeUntil {
        !it.first.hasNextPage
      }
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ currentPage ->
        finalValues += currentPage.second
      }, { err ->
        loading.value = false
        // A failure on any page discards the pages already gathered and shows the load error in
        // the empty view.
        contentVisible.value = false
        unpaidInvoices = emptyList()
        settledInvoices = emptyList()
        invoicesById.value = emptyMap()
        errorMessageRes.value = R.string.could_not_load_content
        emptyVisible.value = true
      }, {
        // Check the results
        loading.value = false
        // When every page is empty, the empty message is shown instead of an error.
        if (finalValues.isEmpty()) {
          contentVisible.value = false
          unpaidInvoices = emptyList()
          settledInvoices = emptyList()
          invoicesById.value = emptyMap()
          errorMessageRes.value = R.string.profile_payments_invoices_empty
          emptyVisible.value = true
        } else {
          emptyVisible.value = false
          contentVisible.value = true
          // Splitting before publishing orders the map as unpaid then settled; invoices matching
          // neither filter never reach the map.
          splitInvoices(finalValues)
          publishInvoices(unpaidInvoices, settledInvoices)
          updatePaymentState()
        }
        Timber.d("Loaded invoices: %d, awaiting payment: %d, controlled: %d",
          finalValues.size, unpaidInvoices.size, settledInvoices.size)
      })
    disposables.add(loadDisposable)
  }

  /**
   * Map values keep the map's insertion order, and the list keeps that order.
   */
  private fun valuesToList(map: Map<String, Invoice>) = map.values.toList()

  /**
   * Calls the server to start the payment process for the provided invoice and
   * returns a resultant pair of values to compose the next payment step.
   */
  private fun fetchPaymentCharge(pendingInvoice: Invoice)
      : Single<Pair<Invoice, PaymentIntentCharge>> {
    // Pairs the invoice with the charge response so the next step knows which invoice the charge
    // is for; a failed charge request fails the Single with its error.
    return Single.zip(
      Single.just(pendingInvoice),
      bysykkelService.payInvoiceCharge(pendingInvoice.id),
      BiFunction { invoice, intent ->
        Pair(invoice, intent)
      })
  }

  /**
   * Applies the result of a payment charge to produce a single, updated
   * invoice instance that will change the relevant values when displayed.
   */
  private fun applyPaymentCharge(
    pair: Pair<Invoice, PaymentIntentCharge>
  ): Single<Invoice> {
    val invoice = pair.first
    // A completed charge marks the invoice paid at the device's current time, a Stripe
    // confirmation session waits for the web flow, and any other charge passes the invoice through
    // unchanged to the status check.
    return when (val charge = pair.second) {
      is ChargeCompleted -> Single.just(
        when (invoice) {
          is TripInvoice -> invoice.copy(
            invoiceStatus = InvoiceStatus.PAID,
            isProcessing = false,
            completedAt = Date(),
            paidAt = Date(),
            controlled = false)
          is PenaltyInvoice -> invoice.copy(
            invoiceStatus = InvoiceStatus.PAID,
            isProcessing = false,
            completedAt = Date(),
            paidAt = Date(),
            controlled = false)
        })
      is ConfirmationSessionStripe -> {
        awaitWebPayment(charge.redirectUrl, invoice)
      }
      else -> {
        Timber.w("Unexpected invoice payment intent charge: %s",
          charge.javaClass.name)
        Single.just(invoice)
      }
    }
  }

  private fun awaitWebPayment(url: String, pendingInvoice: Invoice)
      : Single<Invoice> {
    // The Single emits only when onWebFlowResultReceived calls the stored callback; until then
    // this invoice and every later one in the concat wait. The callback is stored before the URL
    // is published, so a result that comes after the URL is shown finds it.
    return Single.create { emitter ->
      webFlowCallback = object : PaymentWebFlowCallback {
        override fun onError(error: Throwable) {
          emitter.onError(error)
        }

        override fun onSuccess() {
          emitter.onSuccess(pendingInvoice)
        }
      }
      // setValue needs the main thread, which payInvoices arranges with observeOn before this
      // step.
      redirectUrlEvent.value = url
    }
  }

  /**
   * Checks the payment status of an invoice on the server.
   *
   * A still pending invoice, or any invoice while offline, is returned unchanged.
   */
  private fun refreshInvoiceStatus(invoice: Invoice): Single<Invoice> {
    return if (ConnectivityState.isConnected()) {
      // Pending and postponed results leave the invoice as given, and completed marks it paid at
      // the server's completion time. Failed sets COLLECTION_FAILED, and any other type becomes an
      // error for the run.
      bysykkelService.getAsyncCompletion(invoice.token, PaymentDocumentType.INVOICE)
        .flatMap { asyncProcessStatus ->
          when (asyncProcessStatus) {
            is AsyncProcessCompletionPending -> {
              Single.just(invoice)
            }
            is AsyncProcessCompletionPostponed -> {
              Single.just(invoice)
            }
            is AsyncProcessCompleted -> {
              Single.just(
                when (invoice) {
                  is TripInvoice -> invoice.copy(
                    invoiceStatus = InvoiceStatus.PAID,
                    isProcessing = false,
                    completedAt = asyncProcessStatus.completedAt,
                    paidAt = asyncProcessStatus.completedAt,
                    controlled = false
                  )
                  is PenaltyInvoice -> invoice.copy(
                    invoiceStatus = InvoiceStatus.PAID,
                    isProcessing = false,
                    completedAt = asyncProcessStatus.completedAt,
                    paidAt = asyncProcessStatus.completedAt,
                    controlled = false
                  )
                })
            }
            is AsyncProcessFailed -> {
              // Only status and controlled change here; isProcessing keeps whatever value the
              // invoice came in with.
              Single.just(
                when (invoice) {
                  is TripInvoice -> invoice.copy(
                    invoiceStatus = InvoiceStatus.COLLECTION_FAILED,
                    controlled = false
                  )
                  is PenaltyInvoice -> invoice.copy(
                    invoiceStatus = InvoiceStatus.COLLECTION_FAILED,
                    controlled = false
                  )
                })
            }
            else -> {
              // This exception matches no specific branch in payInvoices, so the user sees the
              // generic message.
              Single.error(IllegalStateException("Invoice check error: unknown AsyncProcess type: ${asyncProcessStatus.javaClass.name}"))
            }
          }
        }
    } else {
      Timber.w("Could not check updated invoice status. No network.")
      Single.just(invoice)
    }
  }

  private fun showPaymentError(err: PaymentIntentServerError) {
    val code = err.errorCode
    // Error codes not listed fall back to the generic message.
    val errorRes = when (code) {
      PaymentErrorCode.ERR_USER_NO_PAYMENT_METHOD ->
        R.string.card_not_added_longer
      PaymentErrorCode.ERR_USER_CARD_EXPIRED ->
        R.string.unlock_message_payment_card_expired
      PaymentErrorCode.ERR_PAYMENT_DECLINED ->
        R.string.platform_error_purchase_declined
      PaymentErrorCode.ERR_INSUFFICIENT_FUNDS ->
        R.string.platform_error_purchase_insufficient_funds
      PaymentErrorCode.ERR_FRAUDULENT ->
        R.string.platform_error_purchase_fraudulent
      PaymentErrorCode.ERR_PAYMENT_PROCESSING_ERROR ->
        R.string.platform_error_processing_error
      else -> R.string.something_went_wrong_try_later
    }
    errorMessageEvent.value = errorRes
  }

  private fun showMessage(message: Int) {
    // Shares errorMessageEvent with showPaymentError, so plain messages and payment errors reach
    // the view through one event.
    errorMessageEvent.value = message
  }

  private fun postPlatformError(err: UipPlatformError) {
    platformErrorEvent.value = err
  }

  private fun updatePaymentState() {
    // Picks one of three layouts from the user's card. An expired card offers change card, a valid
    // card offers pay plus a secondary change card, and no card offers add card. With no payable
    // invoices, all controls are hidden.
    val waitingInvoices = unpaidInvoices.filter(PendingInvoiceFilter)
    if (waitingInvoices.isEmpty()) {
      resetActions()
    } else {
      // Example: invoices of 25.0 and 14.5 give a summary of 2 invoices totalling 39.5.
      val unpaidAmount = waitingInvoices.size.to(waitingInvoices.sumOf { it.totalCost })
      busy.value = false
      unpaidSummary.value = UnpaidInvoicesWarningSummary(unpaidAmount.first, unpaidAmount.second)
      hasPayableInvoices.value = true
      val sessionState = SessionState.instance
      val user = sessionState.currentUser
      if (user?.hasPaymentMethod() == true) {
        if (user.paymentMethodExpired()) {
          message.value = TextWithFormat(R.string.unlock_message_payment_card_expired)
          actionVisible.value = true
          paymentAction = PaymentAction.CHANGE_CARD
          primaryButtonLabel.value = R.string.change_card
          buttonVisibility.value = PaymentButtonVisibility.VISIBLE
          buttonEnabled.value = true
          cardState = CardPromptState.UNDEFINED
          changeCardVisible.value = false
        } else {
          val paymentMethod = user.paymentMethod as CardPaymentMethod
          message.value = TextWithFormat(
            R.string.complete_purchase_we_will_charge,
            arrayOf(paymentMethod.displayBrand, paymentMethod.last4Digits))
          actionVisible.value = true
          paymentAction = PaymentAction.PAY_NOW
          primaryButtonLabel.value = R.string.pay
          buttonVisibility.value = PaymentButtonVisibility.VISIBLE
          buttonEnabled.value = true
          cardState = CardPromptState.CHANGE_CARD
          secondaryButtonLabel.value = R.string.change_card
          changeCardVisible.value = true
        }
      } else {
        message.value = TextWithFormat(R.string.card_not_added_longer)
        actionVisible.value = true
        paymentAction = PaymentAction.ADD_CARD
        primaryButtonLabel.value = R.string.add_card
        buttonVisibility.value = PaymentButtonVisibility.VISIBLE
        buttonEnabled.value = true
        cardState = CardPromptState.UNDEFINED
        changeCardVisible.value = false
      }
    }
  }

  /**
   * Writes whether any payable invoice remains onto the session user and stores it back; with no
   * current user, setUser is called with null.
   */
  private fun updateUserUnpaidFlag() {
    val unpaidCount = unpaidInvoices.count(PendingInvoiceFilter)
    val hasUnpaid =  unpaidCount > 0
    val sessionState = SessionState.instance
    val currentUser = sessionState.currentUser?.apply {
      hasUnpaidInvoices = hasUnpaid
    }
    sessionState.setUser(currentUser)
  }

  /**
   * Hides every payment control; paymentAction and cardState keep their earlier values.
   */
  private fun resetActions() {
    hasPayableInvoices.value = false
    actionVisible.value = false
    buttonVisibility.value = PaymentButtonVisibility.HIDDEN
    changeCardVisible.value = false
    busy.value = false
  }

  /**
   * Sets controlled and isProcessing together to the given flag for each listed invoice found in
   * the map; ids missing from the map are skipped. postValue accepts calls from any thread and
   * delivers the map on the main thread.
   */
  private fun updateControlledFlag(
    list: List<Invoice>,
    controlled: Boolean) {
    val finalValues = mutableMapOf<String, Invoice>()
    list.mapNotNull { filterInvoice ->
      invoicesById.value!![filterInvoice.id]
    }.forEach {
      finalValues[it.id] = when (it) {
        is TripInvoice -> it.copy(controlled = controlled, isProcessing = controlled)
        is PenaltyInvoice -> it.copy(controlled = controlled, isProcessing = controlled)
      }
    }
    val update = LinkedHashMap(invoicesById.value!!)
    update.putAll(finalValues)
    invoicesById.postValue(update)
  }

  /**
   * Written by updatePaymentState and read by onPrimaryButtonClick.
   */
  private var paymentAction = PaymentAction.UNDEFINED

  /**
   * Posts a request to show the card setup view.
   */
  private fun requestCardSetup() {
    openCardSetupEvent.value = true
  }

  private enum class PaymentAction {
    PAY_NOW,
    ADD_CARD,
    CHANGE_CARD,
    UNDEFINED
  }

  private enum class CardPromptState {
    CHANGE_CARD,
    UNDEFINED
  }

  /**
   * UI state objects
   */
  data class UnpaidInvoicesWarningSummary(
    val unpaidInvoicesCount: Int,
    val totalUnpaidAmount: Double
  )

  /**
   * cardMask carries the card's last four digits for the confirmation.
   */
  data class SingleInvoicePaymentConfirmationEvent(
    val invoiceId: String,
    val formattedCost: String,
    val cardMask: String
  )

  data class BulkInvoicePaymentConfirmationEvent(
    val formattedCost: String,
    val cardMask: String
  )

  /**
   * HIDDEN_FOR_PROGRESS marks hiding during a payment, apart from HIDDEN, which resetActions sets
   * when nothing is payable.
   */
  enum class PaymentButtonVisibility {
    VISIBLE,
    HIDDEN_FOR_PROGRESS,
    HIDDEN
  }

  /**
   * Callback for the result of the web payment flow.
   */
  interface PaymentWebFlowCallback {

    /**
     * Called by onWebFlowResultReceived with one of the three exception classes below.
     */
    fun onError(err: Throwable)

    fun onSuccess()
  }

  /**
   * Error objects.
   */
  class PaymentFlowCancelledByUser
    : RuntimeException("Payment is cancelled by user.")

  /**
   * Raised for a CANCELLED web result and shown as a purchase-cancelled message, while
   * PaymentFlowCancelledByUser is only logged.
   */
  class PaymentFlowCancelledInWeb
    : RuntimeException("Payment is cancelled in web.")

  class PaymentWebFlowFailed
    : RuntimeException("Payment web flow failed.")

  /**
   * Static functions & objects
   */
  private object PendingInvoiceFilter : Function1<Invoice, Boolean> {

    // OPEN and COLLECTION_FAILED count as payable, so a failed collection can be paid again; DRAFT
    // does not.
    override fun invoke(invoice: Invoice): Boolean = when (invoice.invoiceStatus) {
      InvoiceStatus.COLLECTION_FAILED,
      InvoiceStatus.OPEN -> true
      else -> false
    }

  }

  private object SettledInvoiceFilter : Function1<Invoice, Boolean> {

    /**
     * DRAFT is grouped with settled statuses, so drafts appear among settled invoices and are
     * never offered for payment.
     */
    override fun invoke(invoice: Invoice): Boolean = when (invoice.invoiceStatus) {
      InvoiceStatus.PAID,
      InvoiceStatus.DRAFT,
      InvoiceStatus.UNCOLLECTIBLE,
      InvoiceStatus.VOID -> true
      else -> false
    }

  }

}
