package no.talrebex.bysykkel.ui.trip

/**
 * Names the profile sub screen to open, for example "Orders" or "Invoices".
 */
data class SubScreenInfo (
    val subscreen: String)
