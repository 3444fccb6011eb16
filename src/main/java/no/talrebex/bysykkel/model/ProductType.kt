package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.DurationMethod

/**
 * ABSOLUTE products are valid between fixed dates (a full season); RELATIVE products last a
 * duration counted from activation, i.e. the first unlock.
 */
enum class ProductType {
    ABSOLUTE,
    RELATIVE;

    companion object {

        fun fromRemote(durationMethod: DurationMethod?): ProductType {
            return when (durationMethod) {
                DurationMethod.DURATION -> RELATIVE
                else -> ABSOLUTE
            }
        }
    }
}
