package no.talrebex.bysykkel.model

/** Why the payment of an order failed or was postponed. */
enum class PaymentFailureReason {
    NO_PAYMENT_METHOD,
    PROCESSING_ERROR,
    CARD_BLACKLISTED,
    INSUFFICIENT_FUNDS,
    INVALID_AMOUNT,
    CARD_EXPIRED,
    FRAUDULENT,
    UNKNOWN
}
