/*
 * Holds what TripIllustrationFragment.newInstance puts into its arguments: type, title and
 * subtitle.
 */
package no.talrebex.bysykkel.ui.trip

data class TripIllustrationInfo (
    val illustrationType: TripIllustrationType,
    val title: String,
    val subtitle: String,
    val tag: String,
    val addToBackStack: Boolean = false)
