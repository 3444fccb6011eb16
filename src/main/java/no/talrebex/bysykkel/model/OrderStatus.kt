/*
 * Local order statuses that mirror the remote schema enum, with a catch-all for values this app
 * does not map.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.RemoteOrderStatus

enum class OrderStatus {
    CREATED,
    PENDING_PAYMENT,
    PAYMENT_FAILED,
    COMPLETED,
    PENDING_REFUND,
    CANCELLED,
    UNKNOWN;

    companion object {

        /**
         * Null and any remote status without a branch map to UNKNOWN instead of failing, so an
         * unexpected value still yields an OrderInfo.
         */
        fun fromRemote(status: RemoteOrderStatus?): OrderStatus {
            return when (status) {
                RemoteOrderStatus.CREATED -> CREATED
                RemoteOrderStatus.PENDING_PAYMENT -> PENDING_PAYMENT
                RemoteOrderStatus.PAYMENT_FAILED -> PAYMENT_FAILED
                RemoteOrderStatus.COMPLETED -> COMPLETED
                RemoteOrderStatus.PENDING_REFUND -> PENDING_REFUND
                RemoteOrderStatus.CANCELLED -> CANCELLED
                else -> UNKNOWN
            }
        }
    }
}
