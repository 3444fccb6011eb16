package no.talrebex.bysykkel.model

/**
 * Whether a vehicle can be unlocked at a station, or the first reason why not.
 */
enum class AbilityToUnlock {
    UNLOCKABLE,
    STATION_IS_UNAVAILABLE,
    LOCATION_IS_UNAVAILABLE,
    LOCATION_NOT_FRESH,
    LOCATION_NOT_ACCURATE,
    NO_AVAILABLE_VEHICLES,
    MISSING_SUBSCRIPTION,
    MISSING_PAYMENT_CARD,
    EXPIRED_PAYMENT_CARD,
    HAS_UNPAID_ORDERS,
    HAS_UNPAID_INVOICES,
    ACCOUNT_SUSPENDED
}
