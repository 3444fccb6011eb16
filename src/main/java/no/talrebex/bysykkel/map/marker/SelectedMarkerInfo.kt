/*
 * Resources and label text for drawing a selected station marker's icon.
 */
package no.talrebex.bysykkel.map.marker

class SelectedMarkerInfo(
    val backgroundResId: Int,
    val iconResId: Int,
    val colorResId: Int,
    private val text: String
)
