package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.StationType as RemoteStationType

/**
 * PHYSICAL stations have docks, VIRTUAL ones only a parking area, HYBRID ones both.
 */
enum class StationType {
    PHYSICAL,
    VIRTUAL,
    HYBRID;

    companion object {

        /** Null and unknown remote values count as PHYSICAL. */
        fun fromRemote(type: RemoteStationType?): StationType {
            return when (type) {
                RemoteStationType.VIRTUAL -> VIRTUAL
                RemoteStationType.HYBRID -> HYBRID
                else -> PHYSICAL
            }
        }
    }
}
