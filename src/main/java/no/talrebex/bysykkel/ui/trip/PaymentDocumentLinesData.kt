/*
 * Bundles the receipt's charge rows with an optional total row below them.
 */
package no.talrebex.bysykkel.ui.trip

data class PaymentDocumentLinesData(val charges: List<PaymentDocumentLineText>, val total: PaymentDocumentLineText?)
