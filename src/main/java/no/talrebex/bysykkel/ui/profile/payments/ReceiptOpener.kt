/*
 * Callback through which the order list reports a selected order token.
 */
package no.talrebex.bysykkel.ui.profile.payments

interface ReceiptOpener {
    fun onOrderTokenSelected(orderToken: String)
}
