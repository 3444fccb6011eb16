package no.talrebex.bysykkel.model

/** The vehicles at a station, per category. */
data class StationAvailability(
    val vehicleCategoriesAvailability: List<VehicleCategoryAvailability> = emptyList()
)
