/*
 * Outcomes of a web payment flow. UNDEFINED means no result was parsed yet.
 */
package no.talrebex.bysykkel.ui.payment

enum class PaymentWebStatus {
    SUCCESS, CANCELLED, FAILED, UNDEFINED
}
