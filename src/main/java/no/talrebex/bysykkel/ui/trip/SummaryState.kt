package no.talrebex.bysykkel.ui.trip

/**
 * TripStateSummaryViewModel's names for the receipt rows; PostTripReceiptFragment renders the same
 * classes as PaymentDocumentLinesData and PaymentDocumentLineText.
 */
typealias SummaryState = PaymentDocumentLinesData

typealias SummaryTotal = PaymentDocumentLineText
