package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.InvoicesQuery

/** A line of an invoice; trip invoices count their InvoiceItemTrip lines. */
sealed class InvoiceItem {
    abstract val id: String

    companion object {

        fun from(item: InvoicesQuery.Item1): InvoiceItem = when (item.__typename) {
            "InvoiceItemTrip" -> InvoiceItemTrip(item.id)
            else -> InvoiceItemOther(item.id)
        }
    }
}

data class InvoiceItemTrip(override val id: String) : InvoiceItem()

/** Any other kind of invoice line. */
data class InvoiceItemOther(override val id: String) : InvoiceItem()
