package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragment.OrderDiscountFragment

/**
 * A discount on an order. A partner discount carries its partnerId; a discount code has none and
 * carries the code. discountAmount is money for ABSOLUTE and a percentage for RELATIVE.
 */
data class Discount(
    val code: String?,
    val discountType: DiscountType,
    val discountAmount: Double,
    val discountedCost: Double,
    val partnerId: PartnerId?
) {

    companion object {

        fun from(discount: OrderDiscountFragment.Discount): Discount = Discount(
            code = discount.code,
            discountType = DiscountType.fromRemote(discount.type),
            discountAmount = discount.amount,
            discountedCost = discount.discountedCost,
            partnerId = discount.partnerId?.let { PartnerId.from(it) }
        )
    }
}
