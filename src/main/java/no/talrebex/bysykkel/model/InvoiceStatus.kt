/*
 * Local invoice statuses that mirror the remote schema enum, with a catch-all for values this app
 * does not map.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.RemoteInvoiceStatus

enum class InvoiceStatus {
    DRAFT,
    OPEN,
    PAID,
    UNCOLLECTIBLE,
    VOID,
    COLLECTION_FAILED,
    UNKNOWN;

    companion object {

        /**
         * Null and any remote status without a branch map to UNKNOWN, which Invoice.isPayable
         * treats as not payable.
         */
        fun fromRemote(status: RemoteInvoiceStatus?): InvoiceStatus {
            return when (status) {
                RemoteInvoiceStatus.DRAFT -> DRAFT
                RemoteInvoiceStatus.OPEN -> OPEN
                RemoteInvoiceStatus.PAID -> PAID
                RemoteInvoiceStatus.UNCOLLECTIBLE -> UNCOLLECTIBLE
                RemoteInvoiceStatus.VOID -> VOID
                RemoteInvoiceStatus.COLLECTION_FAILED -> COLLECTION_FAILED
                else -> UNKNOWN
            }
        }
    }
}
