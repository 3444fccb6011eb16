package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.fragment.OrderInfoFragment

/**
 * An order in the receipts list. The third component is the type, which callers read through
 * component3() to filter unsupported orders.
 */
data class OrderInfo(
    val orderToken: String,
    val orderStatus: OrderStatus,
    val type: OrderType,
    val itemCost: Double,
    val createdAt: Date?,
    val completedAt: Date?
) {

    /** The date shown for the order: when it was completed, or else when it was created. */
    val date: Date?
        get() = completedAt ?: createdAt

    companion object {

        /** A missing token becomes "" and a missing amount 0.0. */
        fun from(order: OrderInfoFragment): OrderInfo = OrderInfo(
            orderToken = order.token ?: "",
            orderStatus = OrderStatus.fromRemote(order.status),
            type = OrderType.fromRemote(order.type),
            itemCost = order.amount ?: 0.0,
            createdAt = order.createdAt,
            completedAt = order.completedAt
        )

        /** Only orders of a known type are listed. */
        fun isSupported(type: OrderType): Boolean = type != OrderType.UNKNOWN
    }
}
