package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.RenewOptMethod

/**
 * How renewal is offered when a product is bought: IN (the user opts in), OUT (on unless the user
 * opts out), FORCED (always on) or DISABLED (never).
 */
enum class ProductRenewalOptMethod {
    IN,
    OUT,
    FORCED,
    DISABLED,
    UNKNOWN;

    companion object {

        fun fromRemote(method: RenewOptMethod?): ProductRenewalOptMethod {
            return when (method) {
                RenewOptMethod.IN -> IN
                RenewOptMethod.OUT -> OUT
                RenewOptMethod.FORCED -> FORCED
                RenewOptMethod.DISABLED -> DISABLED
                else -> UNKNOWN
            }
        }
    }
}
