package no.talrebex.bysykkel.model

import java.util.Date
import no.talrebex.bysykkel.fragment.UserFields

/**
 * A renewal of the user's product: pending until the current subscription is activated,
 * scheduled for a date, or failed. Gson stores the subtype through ProductRenewalTypeAdapter.
 */
sealed class ProductRenewal {
    abstract val product: Product

    companion object {

        /** Null for a renewal of a kind this app does not know. */
        fun from(productRenewal: UserFields.ProductRenewal): ProductRenewal? {
            productRenewal.asProductRenewalPending?.let {
                return ProductRenewalPending(Product.from(it.product.fragments.productFragment))
            }
            productRenewal.asProductRenewalScheduled?.let {
                return ProductRenewalScheduled(Product.from(it.product.fragments.productFragment), it.scheduledAt)
            }
            productRenewal.asProductRenewalFailed?.let {
                return ProductRenewalFailed(Product.from(it.product.fragments.productFragment))
            }
            return null
        }
    }
}

data class ProductRenewalPending(override val product: Product = Product()) : ProductRenewal()

data class ProductRenewalScheduled(
    override val product: Product = Product(),
    val scheduledAt: Date? = null
) : ProductRenewal()

data class ProductRenewalFailed(override val product: Product = Product()) : ProductRenewal()
