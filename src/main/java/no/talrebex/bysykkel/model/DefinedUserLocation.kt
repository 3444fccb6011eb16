package no.talrebex.bysykkel.model

/**
 * A location fix from the device. Accurate means within [MAX_ACCURACY_METERS]; fresh means no
 * older than [MAX_AGE_MILLIS].
 */
data class DefinedUserLocation(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val accuracy: Float,
    val time: Long,
    val isFromMockProvider: Boolean
) : UserLocation() {

    override fun isAccurate() = accuracy <= MAX_ACCURACY_METERS

    override fun isFresh() = System.currentTimeMillis() - time <= MAX_AGE_MILLIS

    companion object {
        const val MAX_ACCURACY_METERS = 50f
        const val MAX_AGE_MILLIS = 60_000L
    }
}
