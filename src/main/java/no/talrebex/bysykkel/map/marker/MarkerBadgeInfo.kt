/*
 * Inputs for a large marker icon: a background drawable, a text color resource and the label.
 */
package no.talrebex.bysykkel.map.marker

class MarkerBadgeInfo(
    val drawableResId: Int,
    private val colorResId: Int,
    private val label: String
)
