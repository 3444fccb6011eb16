/*
 * Loads one finished trip and turns it into LiveData and one-shot events for a post-trip summary
 * screen: header, duration, route, vehicle and payment status. loadTrip fetches the trip, and only
 * a COMPLETED trip is stored and shown. An order starts a bounded poll of its async payment
 * completion, which moves the status through processing, charged, failure or unknown. An invoice
 * shows its total and a fixed invoice message. The last payment failure reason is kept so that
 * emitOrderAction can choose between a tab navigation and a retry event. onCleared stops both the
 * trip fetch and the poll.
 */
package no.talrebex.bysykkel.ui.trip

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import no.talrebex.bysykkel.ResourceProvider
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.PriceFormatter
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.messages.TextWithFormat
import no.talrebex.bysykkel.messages.VehicleIcons
import no.talrebex.bysykkel.model.AsyncProcessCompleted
import no.talrebex.bysykkel.model.AsyncProcessCompletion
import no.talrebex.bysykkel.model.AsyncProcessCompletionPending
import no.talrebex.bysykkel.model.AsyncProcessCompletionPostponed
import no.talrebex.bysykkel.model.AsyncProcessFailed
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.Gestalt
import no.talrebex.bysykkel.model.PaymentDocumentType
import no.talrebex.bysykkel.model.PaymentFailureReason
import no.talrebex.bysykkel.model.PostTripInvoice
import no.talrebex.bysykkel.model.PostTripOrder
import no.talrebex.bysykkel.model.Station
import no.talrebex.bysykkel.model.Trip
import no.talrebex.bysykkel.model.VehicleCategory
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.AuthErrorHandler
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.pricing.StationStore
import no.talrebex.bysykkel.trondheim.R
import timber.log.Timber

/**
 * ViewModel for the trip state summary screen, shown after a trip has ended.
 * Shows the trip details and the payment status of the trip's payment document.
 */
class TripStateSummaryViewModel(
    private val bysykkelService: TripRepository,
    private val stationsRepository: StationStore,
    private val resources: ResourceProvider,
    private val networkErrorRepository: AuthErrorHandler
) : ViewModel() {

    /**
     * Holds the payment poll started by pollOrderCompletion. It is disposed once a final
     * completion, failure or unknown status is handled, and in onCleared, so no further ticks send
     * requests.
     */
    private var orderSubscription: Disposable? = null
    /**
     * Holds the single trip fetch from fetchTrip, which is disposed in onCleared.
     */
    private var tripSubscription: Disposable? = null

    /**
     * Set only by showTrip, which runs only for a COMPLETED trip. Until then tripId and bikeId
     * return empty strings.
     */
    private var trip: Trip? = null
    val tripId: String get() = trip?.id ?: ""
    val bikeId: String get() = trip?.bikeId ?: ""

    // region Live Data
    private val headerText = MutableLiveData<String>("")

    /**
     * paymentLoading and paymentLoadingIndicator are only ever set together, by showPaymentLoading
     * and hidePaymentLoading.
     */
    private val paymentLoading: MutableLiveData<Boolean> = MutableLiveData(false)
    private val paymentLoadingIndicator: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * Starts as the card illustration. showPaymentFailure switches it to the warning icon, and
     * showPaymentCharged and showUnknownPaymentStatus switch it back.
     */
    private val iconRes: MutableLiveData<Int> = MutableLiveData(R.drawable.illustration_cc)
    private val paymentStatusVisible = MutableLiveData(false)

    private val processingVisible: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Text resource for the action button. It is shown only when actionVisible is true, which
     * happens after a payment failure or on invoice success.
     */
    private val summaryAction: MutableLiveData<TextWithFormat> = MutableLiveData(TextWithFormat())
    private val actionVisible: MutableLiveData<Boolean> = MutableLiveData(false)
    private val statusMessage: MutableLiveData<TextWithFormat> = MutableLiveData(TextWithFormat())
    private val statusVisible: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Holds the list of order lines plus the total. Orders fill both parts, while invoices fill
     * only the total and keep the list empty.
     */
    private val lineItems: MutableLiveData<SummaryState> = MutableLiveData(SummaryState(emptyList(), null))
    /**
     * Written in showDuration rather than showPaymentDocument, so it depends on trip already being
     * assigned.
     */
    private val hasPaymentDocument: MutableLiveData<Boolean> = MutableLiveData(false)
    private val durationText = MutableLiveData("")
    private val hasDuration: MutableLiveData<Boolean> = MutableLiveData(false)

    private val routeText: MutableLiveData<TextWithFormat> = MutableLiveData(TextWithFormat())
    private val hasRoute: MutableLiveData<Boolean> = MutableLiveData(false)
    private val routeVisible = MutableLiveData(false)

    private val vehicleIconRes: MutableLiveData<Int> = MutableLiveData(0)
    private val vehicleDescription = MutableLiveData("")
    private val hasVehicleDescription = MutableLiveData(false)

    // endregion

    // region Single Live Events
    private val failureMessage: SingleLiveEvent<String> = SingleLiveEvent()
    /**
     * The fields below are SingleLiveEvents that carry one-time signals: a dismiss request, a trip
     * load error, the tab to open, and a payment retry.
     */
    private val dismissEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val errorEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val openTabEvent: SingleLiveEvent<String> = SingleLiveEvent()
    private val retryEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()

    // endregion

    // region Subscriptions
    private val disposables = CompositeDisposable()
    /**
     * The last payment failure reason from the poll. It is cleared while payment is pending, on
     * success or on unknown status, and is read by emitOrderAction to choose the action.
     */
    private var failureReason: PaymentFailureReason? = null
    // endregion

    init {
        // The header is fixed for the life of the ViewModel. It is resolved once from the current
        // Gestalt translation for a returned vehicle.
        headerText.value = Gestalt.current().form(resources, Gestalt.TranslationId.TRIP_VEHICLE_RETURNED)
    }

    private fun hidePaymentProcessing() {
        processingVisible.value = false
    }

    /**
     * A null or empty id sends errorEvent right away and makes no request.
     */
    fun loadTrip(tripId: String?) {
        if (tripId.isNullOrEmpty()) {
            Timber.e("Cannot fetch terminal trip: tripId = $tripId")
            emitTripError()
        } else {
            fetchTrip(tripId)
        }
    }

    /**
     * trip must be assigned before showDuration, because showDuration reads this.trip to set
     * hasPaymentDocument. A null duration is shown as 0 seconds, and a station id that the store
     * cannot resolve hides the route.
     */
    private fun showTrip(trip: Trip) {
        this.trip = trip
        showPaymentDocument(trip)
        showDuration(trip.durationSeconds ?: 0)
        showRoute(
            stationsRepository.getStation(trip.startStationId),
            stationsRepository.getStation(trip.endStationId)
        )
        showVehicle(trip)
    }

    private fun emitRetryEvent() {
        retryEvent.value = true
    }

    private fun emitNavigation(tab: String) {
        openTabEvent.value = tab
    }

    /**
     * Any failure reason left from an earlier poll is cleared first, and the processing state is
     * shown before the first response arrives.
     */
    private fun pollOrderCompletion(order: PostTripOrder) {
        failureReason = null
        showProcessingState()

        // The initial delay of 0 makes the first check immediate. take(10) allows ticks at 0, 2, 4
        // and so on up to 18 seconds. Offline ticks are dropped by the filter but still count
        // toward the 10. flatMapSingle does not wait for the previous request, so slow replies may
        // overlap. Results are delivered on the main thread because the handlers write LiveData
        // with .value.
        val ticks = Observable.interval(0L, 2L, TimeUnit.SECONDS)
        orderSubscription = ticks
            .take(10)
            .filter { ConnectivityState.isConnected }
            .flatMapSingle { bysykkelService.getAsyncCompletion(order.orderToken, PaymentDocumentType.ORDER) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { completion -> handleOrderCompletion(completion) },
                { e -> handleOrderError(e) }
            )
    }

    private fun emitTripError() {
        errorEvent.value = true
    }

    /**
     * The success handler only shows a trip whose status is COMPLETED. Any failure goes to
     * handleTripFetchError.
     */
    private fun fetchTrip(tripId: String) {
        tripSubscription = bysykkelService.getTrip(tripId)
            .subscribe(
                { trip -> handleTerminalTrip(trip) },
                { e -> handleTripFetchError(e) }
            )
    }

    /**
     * Maps each completion type to a screen state. Pending keeps the poll running. Postponed and
     * Failed both go to handlePaymentFailure, which ends the poll. Completed and unknown types end
     * the poll here.
     */
    private fun handleOrderCompletion(completion: AsyncProcessCompletion) {
        when (completion) {
            is AsyncProcessCompletionPending -> {
                // Still pending payment
                failureReason = null
                showProcessingState()
            }
            is AsyncProcessCompletionPostponed -> {
                // Payment processing error
                handlePaymentFailure(completion.paymentFailureReason)
            }
            is AsyncProcessCompleted -> {
                // Payment completed successfully
                // Payment payload is not passed on currently
                hidePaymentProcessing()

                // Pull card details from persisted user data
                val (cardNumberWithDashes, _, _, lastFourDigits) = currentCardPaymentMethod()
                // When no card is on record, currentCardPaymentMethod returns a default
                // CardPaymentMethod. If either card value is blank, the status block is hidden
                // instead of showing a charged message with empty card details.
                if (!cardNumberWithDashes.isBlank() && !lastFourDigits.isBlank()) {
                    showPaymentCharged(cardNumberWithDashes, lastFourDigits)
                } else {
                    hidePaymentStatus()
                }
                failureReason = null
                orderSubscription?.dispose()
            }
            is AsyncProcessFailed -> {
                // Payment processing error
                handlePaymentFailure(completion.paymentFailureReason)
            }
            else -> {
                // Any other completion subtype is logged by class name and shown as unknown
                // status.
                Timber.e("checkOrderCompletion: unknown payment status %s", completion.javaClass.simpleName)

                // Show unknown
                showUnknownPaymentStatus()
                failureReason = null
                orderSubscription?.dispose()
            }
        }
    }

    /**
     * Only COMPLETED counts as terminal here. Any other status is logged and reported as a trip
     * error without storing the trip.
     */
    private fun handleTerminalTrip(trip: Trip) {
        if (trip.tripStatus == Trip.TripStatus.COMPLETED) {
            showTrip(trip)
        } else {
            Timber.e("Trip status is not terminal one: status = ${trip.tripStatus}")
            emitTripError()
        }
    }

    /**
     * An error ends the RxJava stream, so no later ticks run. The screen falls back to the unknown
     * payment status, and failureReason keeps its current value.
     */
    private fun handleOrderError(e: Throwable) {
        Timber.e("checkOrderCompletion: %s", e.localizedMessage)
        showUnknownPaymentStatus()
    }

    /**
     * The error is passed to the auth error handler first, and then the screen is told the trip
     * could not be loaded.
     */
    private fun handleTripFetchError(e: Throwable) {
        Timber.e(e, "Error when fetching terminal trip state.")
        networkErrorRepository.handleError(e)
        emitTripError()
    }

    /**
     * Invoices are not polled, so success is shown at once. The card icon block is hidden, and the
     * action label points to invoices, which matches the "Invoices" tab that emitOrderAction opens
     * for PostTripInvoice.
     */
    private fun showInvoiceSuccess() {
        paymentStatusVisible.value = false
        processingVisible.value = false
        statusVisible.value = true
        statusMessage.value = TextWithFormat(R.string.post_trip_invoice_charge_added)
        actionVisible.value = true

        summaryAction.value = TextWithFormat(R.string.profile_payments_invoices)
    }

    /**
     * Reads the session's current user. A missing user, or a payment method that is not a
     * CardPaymentMethod, gives a freshly built CardPaymentMethod. Callers destructure the first
     * and fourth components as the dashed card number and the last four digits.
     */
    private fun currentCardPaymentMethod(): CardPaymentMethod {
        val user = SessionState.getInstance().currentUser
        val paymentMethod = user?.paymentMethod
        return paymentMethod as? CardPaymentMethod ?: CardPaymentMethod()
    }

    private fun showPaymentLoading() {
        paymentLoading.value = true
        paymentLoadingIndicator.value = true
    }

    /**
     * Builds three values for each reason: the status line, the action label resource, and the
     * text sent on the failureMessage event. For example, INSUFFICIENT_FUNDS gives "failed charge
     * + insufficient funds" as the status, a payments action, and "insufficient funds + check
     * payments and change card" as the event. NO_PAYMENT_METHOD uses the same text for both and
     * leaves out the card details.
     */
    private fun showPaymentFailure(reason: PaymentFailureReason, cardNumberWithDashes: String, lastFourDigits: String) {
        iconRes.value = R.drawable.ic_warning
        paymentStatusVisible.value = true

        // The local failureMessage shadows the SingleLiveEvent field of the same name. That is why
        // the final assignment uses this.failureMessage.
        val (errorMessageText, action, failureMessage) = when (reason) {
            PaymentFailureReason.NO_PAYMENT_METHOD -> {
                val msg = resources.getString(R.string.card_not_added_longer)
                Triple(msg, R.string.add_card, msg)
            }
            PaymentFailureReason.PROCESSING_ERROR -> {
                val failureMessage = resources.getString(R.string.platform_error_processing_error)
                Triple(
                    failedChargeMessage(cardNumberWithDashes, lastFourDigits) + " " + failureMessage,
                    R.string.payments,
                    failureMessage + " " + resources.getString(R.string.platform_error_check_status_later)
                )
            }
            PaymentFailureReason.CARD_BLACKLISTED -> {
                Triple(
                    failedChargeMessage(cardNumberWithDashes, lastFourDigits),
                    R.string.change_card,
                    failedChargeMessage(cardNumberWithDashes, lastFourDigits)
                )
            }
            PaymentFailureReason.INSUFFICIENT_FUNDS -> {
                val failureMessage = resources.getString(R.string.platform_error_purchase_insufficient_funds)
                Triple(
                    failedChargeMessage(cardNumberWithDashes, lastFourDigits) + " " + failureMessage,
                    R.string.payments,
                    failureMessage + " " + resources.getString(R.string.platform_error_check_payments_and_change_card)
                )
            }
            PaymentFailureReason.INVALID_AMOUNT -> {
                val failureMessage = resources.getString(R.string.platform_error_purchase_invalid_amount)
                Triple(
                    failedChargeMessage(cardNumberWithDashes, lastFourDigits) + " " + failureMessage,
                    R.string.contact_us,
                    failureMessage + " " + resources.getString(R.string.contact_us_to_resolve_problem)
                )
            }
            PaymentFailureReason.CARD_EXPIRED -> {
                val failureMessage = resources.getString(R.string.platform_error_purchase_card_expired)
                Triple(
                    failedChargeMessage(cardNumberWithDashes, lastFourDigits) + " " + failureMessage,
                    R.string.change_card,
                    failureMessage + " " + resources.getString(R.string.platform_error_change_card_and_retry)
                )
            }
            PaymentFailureReason.FRAUDULENT -> {
                val failureMessage = resources.getString(R.string.platform_error_purchase_fraudulent)
                Triple(
                    failedChargeMessage(cardNumberWithDashes, lastFourDigits) + " " + failureMessage,
                    R.string.contact_us,
                    failureMessage + " " + resources.getString(R.string.contact_us_to_resolve_problem)
                )
            }
            else -> {
                // Reasons that none of the branches above name get the unknown-reason text and a
                // payments action.
                val failureMessage = resources.getString(R.string.unknown_reason)
                Triple(
                    failedChargeMessage(cardNumberWithDashes, lastFourDigits) + " " + failureMessage,
                    R.string.payments,
                    failureMessage + " " + resources.getString(R.string.platform_error_retry_or_contact_card_issuer)
                )
            }
        }

        statusVisible.value = true
        statusMessage.value = TextWithFormat(text = errorMessageText)

        actionVisible.value = true
        summaryAction.value = TextWithFormat(action)

        // Sends the event text, which differs from the status line for most reasons, as a one-time
        // message for observers.
        this.failureMessage.value = failureMessage
    }

    /**
     * Formats the string resource with two arguments, in order: the dashed card number and then
     * the last four digits.
     */
    private fun failedChargeMessage(cardNumberWithDashes: String, lastFourDigits: String): String =
        resources.getString(R.string.failed_to_charge_your_card_ending_with, arrayOf(cardNumberWithDashes, lastFourDigits))

    /**
     * Every caller passes no message, so the status text is the processing_payment resource. The
     * card icon block and the action button are hidden while processing.
     */
    private fun showProcessingState(message: String? = null) {
        paymentStatusVisible.value = false
        actionVisible.value = false
        processingVisible.value = true
        statusMessage.value = message?.let { TextWithFormat(text = it) } ?: TextWithFormat(R.string.processing_payment)
        statusVisible.value = true
    }

    private fun showPaymentCharged(cardNumberWithDashes: String, lastFourDigits: String) {
        // Uses the same two format arguments as failedChargeMessage, but as a TextWithFormat that
        // is resolved later rather than a string resolved now.
        statusMessage.value = TextWithFormat(R.string.charged_your_card_ending_with, arrayOf(cardNumberWithDashes, lastFourDigits))
        statusVisible.value = true

        iconRes.value = R.drawable.illustration_cc
        paymentStatusVisible.value = true
    }

    private fun showUnknownPaymentStatus() {
        // Stops the processing indicator before the status is replaced with unknown, and sets the
        // card illustration again in case a warning icon was shown.
        hidePaymentProcessing()

        statusMessage.value = TextWithFormat(R.string.unknown_payment_status)
        statusVisible.value = true

        iconRes.value = R.drawable.illustration_cc
        paymentStatusVisible.value = true
    }

    /**
     * The total comes from the trip's rental cost, and a missing rentalDetails or cost is shown as
     * 0.0.
     */
    private fun showInvoiceTotal(amount: Double) {
        val title = resources.getString(R.string.post_trip_order_trip_total)
        val price = PriceFormatter.format(amount)
        val total = SummaryTotal(title, price)
        lineItems.value = SummaryState(emptyList(), total)
    }

    /**
     * Lines with blank titles are dropped, and the total uses order.amount rather than the sum of
     * the lines. For example, lines "Trip" 25.0 and "" 5.0 with an amount of 30.0 give one item,
     * "Trip" 25.0, and a total of 30.0.
     */
    private fun showOrderLines(order: PostTripOrder) {
        val lines = order.orderLines
        val items: List<SummaryTotal> = lines.filter { o -> o.orderLineTitle.isNotBlank() }.map { line ->
            SummaryTotal(line.orderLineTitle, PriceFormatter.format(line.totalAmount))
        }

        val total = SummaryTotal(
            resources.getString(R.string.post_trip_order_trip_total),
            PriceFormatter.format(order.amount)
        )

        lineItems.value = SummaryState(items, total)
    }

    /**
     * A null document hides both the loading flags and the status. Orders show their lines and
     * start polling, and invoices show the rental cost and the invoice message. Other document
     * types match no branch and leave the payment fields as they were.
     */
    private fun showPaymentDocument(trip: Trip) {
        when (val document = trip.paymentDocument) {
            null -> {
                Timber.d("Trip does not have associated payment document.")
                hidePaymentLoading()
                hidePaymentStatus()
            }

            is PostTripOrder -> {
                showPaymentLoading()
                showOrderLines(document)
                pollOrderCompletion(document)
            }

            is PostTripInvoice -> {
                showPaymentLoading()
                showInvoiceTotal(trip.rentalDetails?.cost ?: 0.0)
                showInvoiceSuccess()
            }
        }
    }

    /**
     * The route is shown only when both stations exist and both titles are non-blank. routeVisible
     * and hasRoute are always set to the same value.
     */
    private fun showRoute(startStation: Station?, endStation: Station?) {
        val startStationName = startStation?.title
        val endStationName = endStation?.title
        if (startStationName == null || endStationName == null ||
            startStationName.isBlank() || endStationName.isBlank()) {
            routeVisible.value = false
            hasRoute.value = false
        } else {
            val route = TextWithFormat(R.string.trip_summary_from_to, arrayOf(startStationName, endStationName))
            routeText.value = route
            routeVisible.value = true
            hasRoute.value = true
        }
    }

    private fun showDuration(durationSeconds: Long) {
        // hasDuration follows whether the formatter returned any text. It is not based on whether
        // the seconds value is positive.
        val formatted = TimeFormats.formatDurationFromResources(resources, durationSeconds, false)
        durationText.value = formatted
        hasDuration.value = formatted.isNotEmpty()
        // Reads the stored trip, so showTrip has to assign it before calling this method.
        hasPaymentDocument.value = this.trip?.paymentDocument != null
    }

    private fun showVehicle(trip: Trip) {
        vehicleDescription.value = trip.vehicleDescription
        vehicleIconRes.value = VehicleIcons.forCategory(vehicleCategoryOf(trip)).iconRes
        // Checks the value just assigned, so a null or empty description hides the description
        // row. The icon is still set from the category.
        hasVehicleDescription.value = vehicleDescription.value.isNullOrEmpty().not()
    }

    /**
     * A trip with no vehicle category is treated as BIKE when choosing its icon.
     */
    private fun vehicleCategoryOf(trip: Trip): VehicleCategory = trip.vehicleCategory ?: VehicleCategory.BIKE

    /**
     * Shows the failure with the card details from the session, records the reason for
     * emitOrderAction, and then stops the poll so that no later tick overwrites the failure state.
     */
    private fun handlePaymentFailure(reason: PaymentFailureReason) {
        hidePaymentProcessing()

        // Pull card details from persisted user data
        val (cardNumberWithDashes, _, _, lastFourDigits) = currentCardPaymentMethod()
        showPaymentFailure(reason, cardNumberWithDashes, lastFourDigits)
        failureReason = reason
        orderSubscription?.dispose()
    }

    private fun hidePaymentLoading() {
        paymentLoading.value = false
        paymentLoadingIndicator.value = false
    }

    private fun hidePaymentStatus() {
        paymentStatusVisible.value = false
        processingVisible.value = false
        statusVisible.value = false
        actionVisible.value = false
    }

    /**
     * These getters return the mutable LiveData instances themselves, not read-only views.
     */
    fun getHasDuration() = hasDuration
    fun getActionVisible() = actionVisible
    fun getPaymentLoading() = paymentLoading
    fun getPaymentLoadingIndicator() = paymentLoadingIndicator
    fun getPaymentStatusVisible() = paymentStatusVisible
    fun getProcessingVisible() = processingVisible
    fun getStatusVisible() = statusVisible
    fun getHasPaymentDocument() = hasPaymentDocument
    fun getRouteVisible() = routeVisible
    fun getHasRoute() = hasRoute
    fun getHasVehicleDescription() = hasVehicleDescription

    fun emitDismissEvent() {
        dismissEvent.value = true
    }

    /**
     * Does nothing until a trip is loaded. For an order, INVALID_AMOUNT and FRAUDULENT send
     * retryEvent, while every other reason, null included, opens the "Orders" tab. An invoice
     * always opens "Invoices", and any other document type does nothing.
     */
    fun emitOrderAction() {
        when (val document = trip?.paymentDocument) {
            is PostTripOrder -> {
                when (failureReason) {
                    PaymentFailureReason.INSUFFICIENT_FUNDS,
                    PaymentFailureReason.PROCESSING_ERROR -> {
                        emitNavigation("Orders")
                    }
                    PaymentFailureReason.CARD_EXPIRED,
                    PaymentFailureReason.CARD_BLACKLISTED,
                    PaymentFailureReason.NO_PAYMENT_METHOD -> {
                        emitNavigation("Orders")
                    }
                    PaymentFailureReason.INVALID_AMOUNT,
                    PaymentFailureReason.FRAUDULENT -> emitRetryEvent()
                    else -> emitNavigation("Orders")
                }
            }
            is PostTripInvoice -> {
                emitNavigation("Invoices")
            }
            else -> {}
        }
    }

    fun getDurationText() = durationText
    fun getErrorEvent() = errorEvent
    fun getDismissEvent() = dismissEvent
    fun getRetryEvent() = retryEvent
    fun getOpenTabEvent() = openTabEvent
    fun getFailureMessage() = failureMessage
    fun getSummaryAction() = summaryAction
    fun getLineItems() = lineItems
    fun getIconRes() = iconRes
    fun getStatusMessage() = statusMessage
    fun getRouteText() = routeText
    fun getHeaderText() = headerText

    fun getVehicleIconRes() = vehicleIconRes
    fun getVehicleDescription() = vehicleDescription

    // Names the data binding of the summary sheet (TripSheetBindingImpl) reads.
    fun getSummaryMessage() = headerText
    fun getSummaryTitle() = durationText
    fun getCanReport() = hasDuration
    fun getSummarySubtitle() = vehicleDescription
    fun getDamageSubmitted() = hasVehicleDescription
    fun getDamageReport() = statusMessage
    fun getSummaryVisible() = statusVisible
    fun getDamageLocation() = summaryAction
    fun getNotified() = actionVisible
    fun getSummaryCount() = iconRes
    fun getSummaryLoading() = paymentStatusVisible
    fun getTripCancelable() = processingVisible
    fun getTripDetails() = routeText
    fun getTripOngoing() = routeVisible
    fun getTripEnded() = hasRoute
    fun getSummaryExpanded() = hasPaymentDocument
    fun getRefundEnabled() = paymentLoading
    fun getRefundVisible() = paymentLoadingIndicator

    /**
     * Disposing both subscriptions stops the fetch and poll callbacks from writing LiveData after
     * the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()

        disposables.clear()
        tripSubscription?.dispose()
        orderSubscription?.dispose()
    }
}
