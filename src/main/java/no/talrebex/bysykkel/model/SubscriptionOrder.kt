package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragment.SubscriptionOrderFragment

/** An order placed for a subscription product, with its lines and any discount on it. */
data class SubscriptionOrder(
    val orderId: String,
    val orderLines: List<OrderLine>,
    val discount: Discount?
) {

    companion object {

        fun from(order: SubscriptionOrderFragment): SubscriptionOrder = SubscriptionOrder(
            orderId = order.id,
            orderLines = OrderLine.from(order.fragments.orderLinesFields),
            discount = order.fragments.orderDiscountFragment.discount?.let { Discount.from(it) }
        )
    }
}
