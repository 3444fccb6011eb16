package no.talrebex.bysykkel.ui.trip

/**
 * Asks for the physical dock screen; tag is the trip status label the screen is shown under.
 */
data class PhysicalDockInfo (
    val tag: String)
