package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragment.OrderLinesFields

/** One line of an order, e.g. "2 x NOK 14.12 / 5 min" for 28.24. */
data class OrderLine(
    val orderLineTitle: String = "",
    val totalAmount: Double = 0.0
) {

    companion object {

        /** A missing list gives no lines; missing values become "" and 0.0. */
        fun from(orderLinesFields: OrderLinesFields): List<OrderLine> =
            orderLinesFields.orderLines.orEmpty().map {
                OrderLine(it.orderLineTitle ?: "", it.totalAmount ?: 0.0)
            }
    }
}
