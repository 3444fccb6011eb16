package no.talrebex.bysykkel.model

/** How many vehicles of a category a station has that can be taken, and how many that cannot. */
data class VehicleCategoryAvailability(
    val category: VehicleCategory,
    val availableCount: Int,
    val unavailableCount: Int
)
