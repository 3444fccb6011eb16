package no.talrebex.bysykkel.ui.trip

/**
 * Asks for the pre-pause tutorial screen; tag is the screen's fragment tag ("PrePauseInfo").
 */
data class PauseInfo (
    val tag: String)
