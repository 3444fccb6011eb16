package no.talrebex.bysykkel.model

/** The trip's cost was added to an invoice, which is paid later. */
data class PostTripInvoice(
    val token: String = "",
    val status: InvoiceStatus = InvoiceStatus.UNKNOWN
) : PaymentDocument()
