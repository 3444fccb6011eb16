/*
 * Turns a GraphQL payment-intent charge result into a Single of the matching PaymentIntentCharge
 * model. The variant fields are checked in a fixed order and the first non-null one wins.
 * Server-side payment errors become a failed Single, while an unrecognised variant throws.
 */
package no.talrebex.bysykkel.api2

import io.reactivex.Single
import timber.log.Timber
import no.talrebex.bysykkel.fragment.PaymentIntentChargeFields
import no.talrebex.bysykkel.model.ChargeCompleted
import no.talrebex.bysykkel.model.ChargeCompletedSubscription
import no.talrebex.bysykkel.model.ConfirmationSessionStripe
import no.talrebex.bysykkel.model.PaymentIntentCharge
import no.talrebex.bysykkel.model.PaymentIntentServerError
import no.talrebex.bysykkel.model.Subscription
import no.talrebex.bysykkel.model.UipPlatformError

internal object ChargeResultMapper : (PaymentIntentChargeFields) -> Single<out PaymentIntentCharge> {
    override fun invoke(intentResult: PaymentIntentChargeFields): Single<out PaymentIntentCharge> {
        val responseMapped: Single<out PaymentIntentCharge>
        // Order decides the outcome if several variants were non-null: a plain completed charge
        // takes precedence over a subscription charge.
        if (intentResult.asChargeCompleted != null) {
            responseMapped = Single.just(ChargeCompleted)
        } else if (intentResult.asChargeCompletedSubscription != null) {
            val subscriptionCharge = intentResult.asChargeCompletedSubscription
            val subscription = Subscription.from(subscriptionCharge!!.subscription.fragments.subscriptionFields);
            responseMapped = Single.just(ChargeCompletedSubscription(subscription))
        } else if (intentResult.asConfirmationSessionStripe != null) {
            val confirmationSessionStripe = intentResult.asConfirmationSessionStripe
            responseMapped = Single.just(ConfirmationSessionStripe(confirmationSessionStripe!!.redirectUrl))
        } else if (intentResult.asPaymentIntentError != null) {
            val error = intentResult.asPaymentIntentError
            responseMapped = Single.error(PaymentIntentServerError.from(error))
        } else {
            // Unlike the error branch, this throws from invoke itself instead of returning
            // Single.error, so the exception reaches the caller synchronously; the typename is
            // logged first to show what arrived.
            Timber.w("Unknown response type: " + intentResult.__typename)
            throw UipPlatformError(UipPlatformError.ServerErrorCode.ERR_GENERIC)
        }
        return responseMapped
    }
}
