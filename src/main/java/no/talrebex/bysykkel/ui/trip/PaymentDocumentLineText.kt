/*
 * Holds one receipt row as a label with its already formatted cost.
 */
package no.talrebex.bysykkel.ui.trip

data class PaymentDocumentLineText(val label: String, val formattedCost: String)
