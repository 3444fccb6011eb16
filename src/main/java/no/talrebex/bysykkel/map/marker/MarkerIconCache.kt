package no.talrebex.bysykkel.map.marker

import android.graphics.Bitmap

/**
 * A simple cache that stores generated bitmaps representing the given marker inputs.
 */
class MarkerIconCache(private val generator: MarkerIconGenerator) {

    interface MarkerIconGenerator {
        fun createSelectedIcon(markerBadgeInfo: SelectedMarkerInfo): Bitmap
        fun createLargeIcon(markerBadgeInfo: MarkerBadgeInfo): Bitmap
    }

    private val cache = HashMap<String, Bitmap>()

    private fun createIcon(data: StationMarkerData): Bitmap? =
        when (data.markerType) {
            MarkerType.LARGE   -> generator.createLargeIcon(MarkerStyles.getLargeMarkerInfo(data))
            MarkerType.SELECTED -> generator.createSelectedIcon(MarkerStyles.getSelectedMarkerInfo(data))
            else -> null
        }

    /**
     * Returns [Pair.first] the cache key and [Pair.second] the generated icon
     */
    fun getIcon(data: StationMarkerData): Pair<String, Bitmap> {
        val key = data.cacheKey()
        // Only LARGE or SELECTED data may be passed: for SMALL, createIcon returns null and the !!
        // throws. A bitmap is made once per key and kept for the cache's lifetime.
        val bitmap = cache[key] ?: createIcon(data)!!.also { cache[key] = it }
        return Pair(key, bitmap)
    }


}
