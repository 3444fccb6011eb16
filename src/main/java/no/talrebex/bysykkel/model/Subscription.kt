/*
 * Builds the user's subscription from the SubscriptionFields fragment, or a fixed active one for a
 * mock user. Its product is read as a ProductPM, so the product's price matrices come along.
 */
package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.fragment.SubscriptionFields

/** The user's current subscription: a product, valid from activeFrom to activeTo. */
data class Subscription(
    val id: String = "",
    val subscriptionStatus: SubscriptionStatus = SubscriptionStatus.UNKNOWN,
    val activeFrom: Date? = null,
    val activeTo: Date? = null,
    val product: ProductPM? = null
) {

    companion object {

        /**
         * The remote state goes through SubscriptionStatus.fromRemote, while validFrom and validTo
         * are kept exactly as given.
         */
        fun from(subscriptionFields: SubscriptionFields): Subscription = Subscription(
            id = subscriptionFields.id,
            subscriptionStatus = SubscriptionStatus.fromRemote(subscriptionFields.state),
            activeFrom = subscriptionFields.validFrom,
            activeTo = subscriptionFields.validTo,
            product = ProductPM.from(subscriptionFields.product.fragments.productFieldsPM)
        )

        /** An active subscription for the mock user, valid for a month from now. */
        fun mock(): Subscription = Subscription(
            id = "mockSubscriptionId",
            subscriptionStatus = SubscriptionStatus.ACTIVATED,
            activeFrom = Date(),
            activeTo = TimeFormats.monthsFromNow(1),
            product = ProductPM(id = "mockProductId", name = "Mock product")
        )
    }
}
