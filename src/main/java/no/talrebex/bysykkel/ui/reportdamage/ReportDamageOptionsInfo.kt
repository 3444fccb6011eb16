package no.talrebex.bysykkel.ui.reportdamage

/**
 * Data class used to transmit details of damage options from one place to another.
 */
data class ReportDamageOptionsInfo(val tripId: String, val vehicleId: String)
