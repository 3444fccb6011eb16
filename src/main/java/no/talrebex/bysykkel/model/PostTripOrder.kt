package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragment.TripOrderFields

/** The order a trip was charged with; its completion is polled with orderToken. */
data class PostTripOrder(
    val orderToken: String = "",
    val amount: Double = 0.0,
    val currency: String = "",
    val orderLines: List<OrderLine> = emptyList()
) : PaymentDocument() {

    companion object {

        fun from(order: TripOrderFields): PostTripOrder = PostTripOrder(
            order.token ?: "",
            order.amount ?: 0.0,
            order.currency ?: "",
            OrderLine.from(order.fragments.orderLinesFields)
        )
    }
}
