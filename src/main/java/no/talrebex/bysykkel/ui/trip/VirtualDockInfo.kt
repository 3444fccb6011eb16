package no.talrebex.bysykkel.ui.trip

/**
 * Asks for the virtual dock screen; tag is the trip status label the screen is shown under.
 */
data class VirtualDockInfo (
    val tag: String)
