package no.talrebex.bysykkel.model

import java.io.Serializable
import no.talrebex.bysykkel.ProductsQuery
import no.talrebex.bysykkel.fragment.ProductFragment

/**
 * A subscription product. It is Serializable because onboarding keeps the chosen product in its
 * saved state.
 */
open class Product(
    val id: String = "",
    val name: String = "",
    val description: String? = null,
    val price: Double = 0.0,
    val productType: ProductType = ProductType.ABSOLUTE,
    val durationInMinutes: Long = 0L,
    val isPurchasable: Boolean = false,
    val renewOptMethod: ProductRenewalOptMethod = ProductRenewalOptMethod.UNKNOWN,
    val partners: List<Partner>? = null
) : Serializable {

    /** Whole hours; a product shorter than an hour gives 0. */
    val durationInHours: Int
        get() = (durationInMinutes / 60).toInt()

    /** A full-season product is valid between fixed dates rather than for a duration. */
    val isFullSeason: Boolean
        get() = productType == ProductType.ABSOLUTE

    /** Renewal can be on for every opt method except DISABLED (and unknown ones). */
    val isRenewable: Boolean
        get() = renewOptMethod == ProductRenewalOptMethod.IN ||
                renewOptMethod == ProductRenewalOptMethod.OUT ||
                renewOptMethod == ProductRenewalOptMethod.FORCED

    companion object {

        fun from(remoteProducts: List<ProductsQuery.Product?>): List<Product> =
            remoteProducts.filterNotNull().map { from(it.fragments.productFragment) }

        fun from(product: ProductFragment): Product = Product(
            id = product.id,
            name = product.name,
            description = product.descriptionText,
            price = product.price,
            productType = ProductType.fromRemote(product.durationMethod),
            durationInMinutes = product.durationMins?.toLong() ?: 0L,
            isPurchasable = product.purchasable,
            renewOptMethod = ProductRenewalOptMethod.fromRemote(product.renewOptMethod),
            partners = product.partners?.map { Partner.from(it.fragments.partnerFields) }
        )
    }
}
