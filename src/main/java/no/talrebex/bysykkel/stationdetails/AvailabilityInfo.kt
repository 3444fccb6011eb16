package no.talrebex.bysykkel.stationdetails

/**
 * One availability row of a station: how many there are of [actionType] (vehicles of a category,
 * or free places to park), the row text (e.g. "4 bikes"), and how many are unavailable or broken.
 * A row with nothing available is shown disabled.
 */
class AvailabilityInfo(
    private val count: Int,
    private val text: String,
    val unavailableOrBroken: Int,
    val actionType: ActionType
) {
    fun count(): Int = count

    fun text(): String = text

    fun isEnabled(): Boolean = count > 0
}
