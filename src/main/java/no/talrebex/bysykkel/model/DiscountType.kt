package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.RemoteDiscountType

/** ABSOLUTE discounts are an amount of money, RELATIVE ones a percentage. */
enum class DiscountType {
    ABSOLUTE,
    RELATIVE;

    companion object {

        /** Unknown remote values count as ABSOLUTE. */
        fun fromRemote(type: RemoteDiscountType?): DiscountType {
            return when (type) {
                RemoteDiscountType.RELATIVE -> RELATIVE
                else -> ABSOLUTE
            }
        }
    }
}
