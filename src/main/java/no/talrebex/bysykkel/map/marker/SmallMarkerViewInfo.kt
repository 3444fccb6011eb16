/*
 * Fill and stroke color resource ids for a small station marker.
 */
package no.talrebex.bysykkel.map.marker

data class SmallMarkerViewInfo(
    val fillColorResId: Int,
    val strokeColorResId: Int)
