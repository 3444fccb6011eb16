package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragment.PaymentIntentChargeFields

/**
 * The outcome of charging an order or an invoice: paid, paid with a new subscription, or a
 * confirmation (3-D Secure) page the user must complete first.
 */
sealed class PaymentIntentCharge {

    companion object {

        /**
         * A payment error throws PaymentIntentServerError; a result of an unknown kind throws a
         * generic UipPlatformError.
         */
        fun from(charge: PaymentIntentChargeFields): PaymentIntentCharge {
            charge.asChargeCompleted?.let { return ChargeCompleted }
            charge.asChargeCompletedSubscription?.let {
                return ChargeCompletedSubscription(Subscription.from(it.subscription.fragments.subscriptionFields))
            }
            charge.asConfirmationSessionStripe?.let { return ConfirmationSessionStripe(it.redirectUrl) }
            charge.asPaymentIntentError?.let { throw PaymentIntentServerError.from(it) }
            throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
        }
    }
}

object ChargeCompleted : PaymentIntentCharge()

data class ChargeCompletedSubscription(val subscription: Subscription) : PaymentIntentCharge()

data class ConfirmationSessionStripe(val redirectUrl: String) : PaymentIntentCharge()
