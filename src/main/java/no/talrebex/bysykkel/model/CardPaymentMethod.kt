package no.talrebex.bysykkel.model

/**
 * A payment card: its brand, expiry text (e.g. "12/26"), whether it has expired, its last four
 * digits and whether the user may remove it. The fields are plain JVM fields; the defaults give
 * Gson a no-argument constructor.
 */
data class CardPaymentMethod(
    @JvmField val displayBrand: String = "",
    @JvmField val expiry: String = "",
    @JvmField val isExpired: Boolean = false,
    @JvmField val last4Digits: String = "",
    @JvmField val isRemovable: Boolean = false
) : PaymentMethod()
