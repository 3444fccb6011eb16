/*
 * Callbacks for a row's pay button, by id, and a row tap, by token.
 */
package no.talrebex.bysykkel.ui.profile.payments

interface InvoiceActionsHandler {
    fun onPayClicked(invoiceId: String)
    fun onInvoiceClicked(invoiceToken: String)
}
