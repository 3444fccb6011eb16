package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.PaymentDocumentQuery

/**
 * The payment state of an order or invoice while its completion is polled: still pending,
 * postponed or failed (both with a reason), or completed.
 */
sealed class AsyncProcessCompletion {

    companion object {

        /**
         * Reads the document's status: COMPLETED or PAID is completed; POSTPONED is postponed; the
         * name of a PaymentFailureReason fails with that reason, and PAYMENT_FAILED,
         * COLLECTION_FAILED or FAILED with an UNKNOWN one. Anything else is still pending.
         */
        fun fromRemote(document: PaymentDocumentQuery.PaymentDocument): AsyncProcessCompletion {
            val status = document.status.uppercase()
            val reason = PaymentFailureReason.values().firstOrNull { it.name == status && it != PaymentFailureReason.UNKNOWN }
            return when {
                status == "COMPLETED" || status == "PAID" -> AsyncProcessCompleted(document.completedAt)
                status == "POSTPONED" -> AsyncProcessCompletionPostponed(PaymentFailureReason.UNKNOWN)
                reason != null -> AsyncProcessFailed(reason)
                status == "PAYMENT_FAILED" || status == "COLLECTION_FAILED" || status == "FAILED" ->
                    AsyncProcessFailed(PaymentFailureReason.UNKNOWN)
                else -> AsyncProcessCompletionPending
            }
        }
    }
}

object AsyncProcessCompletionPending : AsyncProcessCompletion()

data class AsyncProcessCompletionPostponed(val paymentFailureReason: PaymentFailureReason) : AsyncProcessCompletion()

data class AsyncProcessCompleted(val completedAt: Date?) : AsyncProcessCompletion()

data class AsyncProcessFailed(val paymentFailureReason: PaymentFailureReason) : AsyncProcessCompletion()
