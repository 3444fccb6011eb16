package no.talrebex.bysykkel.model

/**
 * The user's way of paying. Gson restores every stored PaymentMethod as a CardPaymentMethod (see
 * SessionState.PaymentMethodDeserializer).
 */
open class PaymentMethod
