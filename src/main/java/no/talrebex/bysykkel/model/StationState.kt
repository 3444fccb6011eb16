package no.talrebex.bysykkel.model

/** The operating state of a station; only super users see stations that are not ACTIVE. */
enum class StationState {
    ACTIVE,
    INACTIVE,
    UNKNOWN;

    companion object {

        /** The remote state is a plain string; case is ignored and unknown values give UNKNOWN. */
        fun fromRemote(state: String?): StationState =
            values().firstOrNull { it.name.equals(state, ignoreCase = true) } ?: UNKNOWN
    }
}
