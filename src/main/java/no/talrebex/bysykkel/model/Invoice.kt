package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.InvoicesQuery

/**
 * An invoice: one for the trips of a period, or one for a penalty. isProcessing and controlled
 * are local state of the payments screen and start false.
 */
sealed class Invoice {
    abstract val id: String
    abstract val token: String
    abstract val invoiceStatus: InvoiceStatus
    abstract val totalCost: Double
    abstract val periodStart: Date
    abstract val paidAt: Date?
    abstract val completedAt: Date?
    abstract val isProcessing: Boolean
    abstract val controlled: Boolean

    /** Draft, open and failed invoices can be paid from the list. */
    val isPayable: Boolean
        get() = invoiceStatus == InvoiceStatus.DRAFT ||
                invoiceStatus == InvoiceStatus.OPEN ||
                invoiceStatus == InvoiceStatus.COLLECTION_FAILED

    companion object {
        private const val TYPE_TRIP = "TRIP"
        private const val TYPE_PENALTY = "PENALTY"

        /** Only trip and penalty invoices are listed. */
        fun isSupportedType(type: String?): Boolean = type == TYPE_TRIP || type == TYPE_PENALTY

        /**
         * Expects a supported type (see isSupportedType); anything that is not a penalty is read
         * as a trip invoice. A missing token becomes "".
         */
        fun fromRemote(invoice: InvoicesQuery.Item): Invoice = when (invoice.type) {
            TYPE_PENALTY -> PenaltyInvoice(
                id = invoice.id,
                token = invoice.token ?: "",
                invoiceStatus = InvoiceStatus.fromRemote(invoice.status),
                totalCost = invoice.totalCost,
                periodStart = invoice.periodStart,
                paidAt = invoice.paidAt,
                completedAt = invoice.completedAt,
                description = invoice.description ?: ""
            )
            else -> TripInvoice(
                id = invoice.id,
                token = invoice.token ?: "",
                invoiceStatus = InvoiceStatus.fromRemote(invoice.status),
                totalCost = invoice.totalCost,
                periodStart = invoice.periodStart,
                paidAt = invoice.paidAt,
                completedAt = invoice.completedAt,
                periodEnd = invoice.periodEnd ?: invoice.periodStart,
                totalLimit = invoice.totalLimit ?: 0.0,
                items = invoice.items.orEmpty().map { InvoiceItem.from(it) }
            )
        }
    }
}

/** The trips of a period, charged at the end of it or when totalLimit is reached. */
data class TripInvoice(
    override val id: String,
    override val token: String,
    override val invoiceStatus: InvoiceStatus,
    override val totalCost: Double,
    override val periodStart: Date,
    override val paidAt: Date?,
    override val completedAt: Date?,
    override val isProcessing: Boolean = false,
    override val controlled: Boolean = false,
    val periodEnd: Date,
    val totalLimit: Double,
    val items: List<InvoiceItem>
) : Invoice()

data class PenaltyInvoice(
    override val id: String,
    override val token: String,
    override val invoiceStatus: InvoiceStatus,
    override val totalCost: Double,
    override val periodStart: Date,
    override val paidAt: Date?,
    override val completedAt: Date?,
    override val isProcessing: Boolean = false,
    override val controlled: Boolean = false,
    val description: String
) : Invoice()
