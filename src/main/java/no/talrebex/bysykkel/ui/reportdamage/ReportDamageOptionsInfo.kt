package no.talrebex.bysykkel.ui.reportdamage

/**
 * Data class used to transmit details of damage options from one place to another.
 */
internal data class ReportDamageOptionsInfo(val tripId: String, val vehicleId: String)
