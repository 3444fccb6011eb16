package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.PaymentDocumentType as RemotePaymentDocumentType

/** Which kind of payment document a token belongs to when its completion is polled. */
enum class PaymentDocumentType {
    INVOICE,
    ORDER;

    companion object {

        fun toRemote(type: PaymentDocumentType): RemotePaymentDocumentType {
            return when (type) {
                INVOICE -> RemotePaymentDocumentType.INVOICE
                ORDER -> RemotePaymentDocumentType.ORDER
            }
        }
    }
}
