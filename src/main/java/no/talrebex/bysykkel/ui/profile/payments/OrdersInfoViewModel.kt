/*
 * Loads the user's orders page by page, keeps failed payments in one list and completed or
 * cancelled orders in another, and publishes both, along with an unpaid-orders warning, through
 * LiveData for the screen. Loading starts when the ViewModel is created. When loading finishes,
 * updateSummary reads the session user's payment method and picks the actions that the two buttons
 * will dispatch on. Paying off fetches the unpaid orders and polls each one in turn. When polling
 * ends, finished orders move to the completed list, and both the warning and the session user's
 * unpaid flag are recomputed. Every subscription goes into one shared CompositeDisposable, which
 * is reset in onCleared.
 */
package no.talrebex.bysykkel.ui.profile.payments

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import no.talrebex.bysykkel.event.rx.DisposableUtils
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.model.AsyncProcessCompleted
import no.talrebex.bysykkel.model.AsyncProcessCompletionPending
import no.talrebex.bysykkel.model.AsyncProcessCompletionPostponed
import no.talrebex.bysykkel.model.AsyncProcessFailed
import no.talrebex.bysykkel.model.CardPaymentMethod
import no.talrebex.bysykkel.model.OrderInfo
import no.talrebex.bysykkel.model.OrderStatus
import no.talrebex.bysykkel.model.PaymentDocumentType
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.messages.TextWithFormat
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.ConnectivityState
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.trondheim.R
import java.util.concurrent.TimeUnit

/**
 * The displayed list is always built as orders followed by completedOrders, so unpaid or
 * in-progress orders come before finished ones.
 */
class OrdersInfoViewModel(private val bysykkelService: TripRepository) : ViewModel() {

    /**
     * Reassigned to whatever DisposableUtils.add returns each time a subscription is added, so
     * later additions and the reset in onCleared act on the latest value.
     */
    private var disposable = CompositeDisposable()
    /**
     * Written only by updateSummary and read by onPrimaryButtonClick and onSecondaryButtonClick.
     */
    private var paymentAction: PaymentAction = PaymentAction.UNDEFINED
    private var secondaryAction: CardAction = CardAction.UNDEFINED
    /**
     * After loading, this holds only PAYMENT_FAILED orders. During a pay-off it is replaced by the
     * server's unpaid list and can briefly hold pending or completed orders until
     * splitCompletedOrders runs.
     */
    private var orders = emptyList<OrderInfo>()
    private var completedOrders = emptyList<OrderInfo>()

    val contentVisible = MutableLiveData(false)

    private val showContent = MutableLiveData(emptyList<OrderInfo>())
    val ordersInfoLiveData: LiveData<List<OrderInfo>> = showContent

    val loading = MutableLiveData(false)
    val emptyState = MutableLiveData(false)
    val messageResId = MutableLiveData<Int>()

    val unpaidVisible = MutableLiveData(false)
    val warningVisible = MutableLiveData(false)
    val buttonVisibility = MutableLiveData(ButtonVisibility.HIDDEN)
    val actionEnabled = MutableLiveData(false)
    val progressVisible = MutableLiveData(false)
    val warningSummary = MutableLiveData(UnpaidOrdersWarningSummary(0, 0.0))
    val warningMessage = MutableLiveData(TextWithFormat())
    val buttonTextRes = MutableLiveData<Int>()
    val secondaryButtonTextRes = MutableLiveData<Int>()

    /**
     * One-shot events: a string resource for generic errors, a platform error to present, and a
     * request to open the card screen.
     */
    val event = SingleLiveEvent<Int>()
    val error = SingleLiveEvent<UipPlatformError>()
    val navigateTo = SingleLiveEvent<Boolean>()

    init {
        loadOrders()
    }

    private fun resetState() {
        unpaidVisible.value = false
        warningVisible.value = false
        buttonVisibility.value = ButtonVisibility.HIDDEN
        actionEnabled.value = false
        progressVisible.value = false
    }

    private fun requestCardChange() {
        navigateTo.value = true
    }

    private fun payOff() {
        if (ConnectivityState.isConnected()) {
            // The button stays hidden and the progress stays visible until the request fails or
            // the polling that follows ends.
            buttonVisibility.value = ButtonVisibility.HIDDEN_FOR_PROGRESS
            actionEnabled.value = false
            progressVisible.value = true
            disposable = DisposableUtils.add(
                disposable,
                bysykkelService.getUnpaidOrders()
                    .subscribe(
                        { pendingOrders ->
                            timber.log.Timber.d("Unpaid orders pay off triggered: " + pendingOrders.size + " to process")
                            // The server's unpaid list replaces the local failed list, while the
                            // completed list is kept as it is.
                            orders = pendingOrders
                            showContent.value = orders + completedOrders
                            emptyState.value = false
                            contentVisible.value = true
                            pollPendingOrders(pendingOrders)
                        }
                    ) { it ->
                        timber.log.Timber.w(it, "Unpaid orders pay off trigger failed")
                        progressVisible.value = false
                        // Orders is still unchanged here, so the summary restores the same buttons
                        // that were shown before the attempt.
                        updateSummary()
                        if (it is UipPlatformError) {
                            showPlatformError(it)
                        } else {
                            showError(R.string.something_went_wrong_try_later)
                        }
                    }
            )
        } else {
            timber.log.Timber.d("No network. Cannot payoff.")
            showError(R.string.reachability_no_connection)
        }
    }

    /**
     * concatMapSingle waits for each order's polling to finish before starting the next one, so
     * orders resolve one at a time in list order. An error from any request stops the remaining
     * orders.
     */
    private fun pollPendingOrders(pendingOrders: List<OrderInfo>) {
        disposable = DisposableUtils.add(
            disposable,
            Observable.fromIterable(pendingOrders)
                .concatMapSingle { pendingOrder -> pollUntilPaid(pendingOrder) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { updatedOrder ->
                        val orderTokenPart = updatedOrder.orderToken.split("-").last()
                        // Every entry with a matching orderToken is replaced by the polled copy,
                        // and all other entries are left as they were.
                        orders = orders.map {
                            if (it.orderToken == updatedOrder.orderToken) {
                                timber.log.Timber.d("Order ...-" + orderTokenPart + " is updated to " + updatedOrder.orderStatus)
                                return@map updatedOrder
                            } else {
                                return@map it
                            }
                        }
                        showContent.value = orders + completedOrders
                    },
                    { it ->
                        timber.log.Timber.w(it, "Polling orders after paying off initiated failed")
                        progressVisible.value = false
                        // The order of these steps matters. Pending orders are first marked failed
                        // so they stay in orders, the split then removes finished ones, and the
                        // summary and unpaid flag are computed from what remains.
                        markPendingAsFailed()
                        splitCompletedOrders()
                        updateSummary()
                        updateUnpaidFlag()
                        if (it is UipPlatformError) {
                            showPlatformError(it)
                        } else {
                            showError(R.string.something_went_wrong_try_later)
                        }
                    },
                    {
                        progressVisible.value = false
                        // Orders still pending after polling are neither moved nor counted as
                        // unpaid, because the split and the summary look only at completed,
                        // cancelled and failed statuses.
                        splitCompletedOrders()
                        updateSummary()
                        updateUnpaidFlag()
                    }
                )
        )
    }

    /**
     * Polls run at 0, 3, 6, 9, 12 and 15 seconds, six ticks in all. A tick is skipped while
     * offline, and switchMapSingle drops a request that is still running when the next tick
     * arrives. first(pendingOrder) returns the first completed or failed result, or the unchanged
     * order if none arrives within the six ticks.
     */
    private fun pollUntilPaid(pendingOrder: OrderInfo): Single<OrderInfo> {
        return Observable.interval(0, 3, TimeUnit.SECONDS)
            .take(6)
            .filter { ConnectivityState.isConnected() }
            .switchMapSingle {
                bysykkelService.getAsyncCompletion(
                    pendingOrder.orderToken,
                    PaymentDocumentType.ORDER
                )
            }
            .flatMapMaybe { completion ->
                when (completion) {
                    is AsyncProcessCompletionPending,
                    is AsyncProcessCompletionPostponed -> Maybe.empty<OrderInfo>()
                    is AsyncProcessCompleted -> Maybe.just<OrderInfo>(
                        pendingOrder.copy(
                            orderStatus = OrderStatus.COMPLETED,
                            completedAt = completion.completedAt
                        )
                    )
                    is AsyncProcessFailed -> Maybe.just<OrderInfo>(
                        pendingOrder.copy(
                            orderStatus = OrderStatus.PAYMENT_FAILED
                        )
                    )
                    else -> throw IllegalStateException("Payoff polling error: unknown AsyncProcess type")
                }
            }
            .first(pendingOrder)
    }

    /**
     * The UI is put into a loading state before the request, and every exit path clears the
     * loading flag.
     */
    private fun loadOrders() {
        emptyState.value = false
        contentVisible.value = false
        unpaidVisible.value = false
        loading.value = true

        // Pages are appended here across emissions and read only in the completion branch.
        // observeOn keeps both on the main thread.
        val collectedOrders = ArrayList<OrderInfo>()

        disposable = DisposableUtils.add(
            disposable,
            Observable.range(0, 5) // at most 5 pages of 200 orders
                .concatMapSingle { page -> bysykkelService.getOrders(page * 200, 200) }
                .takeUntil { page -> !page.first.hasNextPage }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { page -> collectedOrders.addAll(page.second) },
                    { error ->
                        loading.value = false
                        contentVisible.value = false
                        orders = emptyList<OrderInfo>()
                        completedOrders = emptyList<OrderInfo>()
                        showContent.value = emptyList<OrderInfo>()
                        messageResId.value = R.string.could_not_load_content
                        emptyState.value = true
                    }
                ) {
                    loading.value = false
                    if (collectedOrders.isEmpty()) {
                        contentVisible.value = false
                        orders = emptyList<OrderInfo>()
                        completedOrders = emptyList<OrderInfo>()
                        showContent.value = emptyList<OrderInfo>()
                        messageResId.value = R.string.profile_payments_receipts_empty
                        emptyState.value = true
                    } else {
                        emptyState.value = false
                        contentVisible.value = true
                        // Orders with any status other than failed, completed or cancelled end up
                        // in neither list, so they are not shown.
                        orders = collectedOrders.filter { order -> order.orderStatus == OrderStatus.PAYMENT_FAILED }
                        completedOrders = collectedOrders.filter { order -> order.orderStatus == OrderStatus.COMPLETED || order.orderStatus == OrderStatus.CANCELLED }
                        showContent.value = orders + completedOrders
                        updateSummary()
                    }
                    timber.log.Timber.d("Loaded orders: %s, failed: %s, completed: %s", collectedOrders.size, orders.size, completedOrders.size)
                }
        )
    }

    /**
     * The total is a plain sum of itemCost. For example, two failed orders of 49.0 and 30.0 give a
     * count of 2 and 79.0.
     */
    private fun updateSummary() {
        val unpaid = orders.filter { order -> order.orderStatus == OrderStatus.PAYMENT_FAILED }
        if (unpaid.isNotEmpty()) {
            val unpaidOrdersCount = unpaid.size
            val totalUnpaidAmount = unpaid.fold(0.0, { sum, order -> sum + order.itemCost })
            progressVisible.value = false
            warningSummary.setValue(UnpaidOrdersWarningSummary(unpaidOrdersCount, totalUnpaidAmount))
            unpaidVisible.value = true
            val user = SessionState.getInstance().currentUser
            // Three outcomes: an expired card offers a disabled change-card button, a valid method
            // offers an enabled pay button with change card as the secondary action, and a missing
            // user or method offers a disabled add-card button.
            if (user !== null && user.hasPaymentMethod()) {
                if (user.paymentMethodExpired()) {
                    warningMessage.setValue(TextWithFormat(R.string.unlock_message_payment_card_expired))
                    warningVisible.value = true
                    paymentAction = PaymentAction.CHANGE_CARD
                    buttonTextRes.value = R.string.change_card
                    buttonVisibility.value = ButtonVisibility.VISIBLE
                    secondaryAction = CardAction.UNDEFINED
                    actionEnabled.value = false
                } else {
                    // The cast expects a card. Any other payment method type throws
                    // ClassCastException here.
                    val method = user.paymentMethod as CardPaymentMethod
                    warningMessage.setValue(TextWithFormat(R.string.complete_purchase_we_will_charge, arrayOf(method.displayBrand, method.last4Digits)))
                    warningVisible.value = true
                    paymentAction = PaymentAction.PAYOFF
                    buttonTextRes.value = R.string.pay
                    buttonVisibility.value = ButtonVisibility.VISIBLE
                    secondaryAction = CardAction.CHANGE_CARD
                    secondaryButtonTextRes.setValue(R.string.change_card)
                    actionEnabled.value = true
                }
            } else {
                warningMessage.setValue(TextWithFormat(R.string.card_not_added_longer))
                warningVisible.value = true
                paymentAction = PaymentAction.ADD_CARD
                buttonTextRes.value = R.string.add_card
                buttonVisibility.value = ButtonVisibility.VISIBLE
                secondaryAction = CardAction.UNDEFINED
                actionEnabled.value = false
            }
        } else {
            resetState()
        }
    }

    private fun showError(messageResId: Int) {
        event.value = messageResId
    }

    private fun showPlatformError(error: UipPlatformError) {
        this.error.value = error
    }

    /**
     * Re-reads the session user without refetching orders, so payment method changes made
     * elsewhere show up in the warning and buttons.
     */
    fun refresh() {
        updateSummary()
    }

    /**
     * Only PAYOFF starts a network call. Both card actions only raise the navigation event.
     */
    fun onPrimaryButtonClick() {
        when (paymentAction) {
            OrdersInfoViewModel.PaymentAction.UNDEFINED -> {
                // no action
            }
            OrdersInfoViewModel.PaymentAction.PAYOFF -> payOff()
            OrdersInfoViewModel.PaymentAction.CHANGE_CARD, OrdersInfoViewModel.PaymentAction.ADD_CARD -> requestCardChange()
        }
    }

    fun onSecondaryButtonClick() {
        when (secondaryAction) {
            OrdersInfoViewModel.CardAction.UNDEFINED -> {
                // no action
            }
            OrdersInfoViewModel.CardAction.CHANGE_CARD -> requestCardChange()
        }
    }

    /**
     * Newly finished orders go in front of the earlier completed ones. For example, orders [A
     * failed, B completed] and completed [C] become orders [A] and completed [B, C].
     */
    private fun splitCompletedOrders() {
        val newlyCompletedOrders = orders.filter { order -> order.orderStatus == OrderStatus.COMPLETED || order.orderStatus == OrderStatus.CANCELLED }
        completedOrders = newlyCompletedOrders + completedOrders
        orders = orders.filterNot { order -> order.orderStatus == OrderStatus.COMPLETED || order.orderStatus == OrderStatus.CANCELLED }
        showContent.value = orders + completedOrders
    }

    private fun updateUnpaidFlag() {
        // Only PAYMENT_FAILED counts, so orders still pending after polling leave the flag false.
        val isUnpaid = orders.count { order -> order.orderStatus == OrderStatus.PAYMENT_FAILED } > 0
        val sessionState = SessionState.getInstance()
        val user = sessionState.currentUser
        user?.hasUnpaidOrders = isUnpaid
        // setUser is called even when there is no current user, in which case it receives null.
        sessionState.setUser(user)
    }

    /**
     * The change is not published on its own. splitCompletedOrders, which runs right after, pushes
     * the new list to showContent.
     */
    private fun markPendingAsFailed() {
        orders = orders.map { order ->
            if (order.orderStatus == OrderStatus.PENDING_PAYMENT) {
                return@map order.copy(orderStatus = OrderStatus.PAYMENT_FAILED)
            }
            return@map order
        }
    }

    /**
     * Ends the loading, pay-off and polling subscriptions that are still running when the
     * ViewModel is destroyed.
     */
    override fun onCleared() {
        DisposableUtils.reset(disposable)
    }

    private enum class PaymentAction {
        PAYOFF, ADD_CARD, CHANGE_CARD, UNDEFINED
    }

    private enum class CardAction {
        CHANGE_CARD, UNDEFINED
    }

    data class UnpaidOrdersWarningSummary(val unpaidOrdersCount: Int, val totalUnpaidAmount: Double)

    /**
     * HIDDEN_FOR_PROGRESS is set only while a pay-off request or its polling is running.
     */
    enum class ButtonVisibility {
        VISIBLE, HIDDEN_FOR_PROGRESS, HIDDEN
    }

    companion object
}
