package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.FeatureTogglesQuery

/** Features the backend turns on per system; all are off until the toggles are loaded. */
data class ServerFeatureToggles(
    val pauseTripEnabled: Boolean = false,
    val requestVehicleAtPhysicalStationEnabled: Boolean = false,
    val requestVehicleAtVirtualStationEnabled: Boolean = false
) {

    /**
     * Whether a specific vehicle can be requested at a station of this type; a hybrid station
     * allows it when either kind does.
     */
    fun isRequestVehicleEnabled(stationType: StationType): Boolean = when (stationType) {
        StationType.PHYSICAL -> requestVehicleAtPhysicalStationEnabled
        StationType.VIRTUAL -> requestVehicleAtVirtualStationEnabled
        StationType.HYBRID -> requestVehicleAtPhysicalStationEnabled || requestVehicleAtVirtualStationEnabled
    }

    companion object {

        /** A missing toggle counts as off. */
        fun from(toggles: FeatureTogglesQuery.FeatureToggles): ServerFeatureToggles = ServerFeatureToggles(
            toggles.pauseTripEnabled == true,
            toggles.requestVehicleAtPhysicalStationEnabled == true,
            toggles.requestVehicleAtVirtualStationEnabled == true
        )
    }
}
