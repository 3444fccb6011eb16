package no.talrebex.bysykkel.model

/**
 * The state of a subscription. A RELATIVE product's subscription is PENDING until the first unlock
 * activates it.
 */
enum class SubscriptionStatus {
    PENDING,
    ACTIVATED,
    DISABLED,
    UNKNOWN;

    companion object {

        /** The remote state is a plain string; case is ignored and unknown values give UNKNOWN. */
        fun fromRemote(state: String?): SubscriptionStatus =
            values().firstOrNull { it.name.equals(state, ignoreCase = true) } ?: UNKNOWN
    }
}
