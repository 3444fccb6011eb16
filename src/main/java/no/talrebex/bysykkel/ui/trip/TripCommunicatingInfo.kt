package no.talrebex.bysykkel.ui.trip

import no.talrebex.bysykkel.messages.TextWithFormat

/**
 * Formatted text paired with a tag string.
 */
data class TripCommunicatingInfo (val textInfo: TextWithFormat, val tag: String)
