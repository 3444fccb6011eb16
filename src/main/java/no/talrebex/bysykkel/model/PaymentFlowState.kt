package no.talrebex.bysykkel.model

/**
 * The JSON the payment web page posts back when its flow ends, e.g. {"paymentStatus":"success"}.
 */
data class PaymentFlowState(val paymentStatus: String? = null)
