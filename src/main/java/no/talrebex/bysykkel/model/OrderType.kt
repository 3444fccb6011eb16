/*
 * Local order types, mapped from the remote schema enum, with a localized label for the order
 * list.
 */
package no.talrebex.bysykkel.model

import android.content.Context
import no.talrebex.bysykkel.trondheim.R
import no.talrebex.bysykkel.type.RemoteOrderType

enum class OrderType {
    SUBSCRIPTION,
    TRIP,
    UNKNOWN;

    /** The label of the order list row. */
    fun toReadableText(context: Context): String = when (this) {
        SUBSCRIPTION -> context.getString(R.string.order_type_subscription)
        TRIP -> context.getString(R.string.order_type_trip)
        // UNKNOWN has no label. OrderInfo.isSupported already keeps such orders out of the list.
        UNKNOWN -> ""
    }

    companion object {

        /**
         * Null and any other remote type become UNKNOWN.
         */
        fun fromRemote(type: RemoteOrderType?): OrderType {
            return when (type) {
                RemoteOrderType.SUBSCRIPTION -> SUBSCRIPTION
                RemoteOrderType.TRIP -> TRIP
                else -> UNKNOWN
            }
        }
    }
}
