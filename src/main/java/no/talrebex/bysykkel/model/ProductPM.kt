/*
 * Extends Product with price matrices for each vehicle category and works out how many minutes a
 * category's finite matrix covers. from fills the Product fields from the ProductFieldsPM fragment
 * with the same mappings that Product.from applies to ProductFragment. It then turns every remote
 * connection matrix step into a PriceMatrixItem.
 */
package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.fragment.ProductFieldsPM

/**
 * A product together with its price matrices, one per vehicle category.
 */
class ProductPM(
    id: String = "",
    name: String = "",
    description: String? = null,
    price: Double = 0.0,
    productType: ProductType = ProductType.ABSOLUTE,
    durationInMinutes: Long = 0L,
    isPurchasable: Boolean = false,
    renewOptMethod: ProductRenewalOptMethod = ProductRenewalOptMethod.UNKNOWN,
    partners: List<Partner>? = null,
    val connectionPriceMatrices: List<ConnectionPriceMatrix>? = null
) : Product(id, name, description, price, productType, durationInMinutes, isPurchasable, renewOptMethod, partners) {

    /**
     * The minutes the category's matrix covers before its last step, i.e. the sum of its PERIOD
     * steps when the last one is finite. Null without a matrix for the category or when the last
     * step repeats without end.
     */
    fun getPriceMatrixDurationLimitInMin(vehicleCategory: VehicleCategory): Int? {
        // The first matrix whose category matches is used; a product with no matrices, or with
        // none for this category, returns null.
        val priceMatrix = connectionPriceMatrices?.firstOrNull { it.vehicleCategory == vehicleCategory }?.priceMatrix
            ?: return null
        if (priceMatrix.isLastPeriodInfinite) return null
        // UNLOCK and UNKNOWN steps add no minutes. Example: a PERIOD of 15 min × 2 plus a PERIOD
        // of 30 min × 1 gives 60.
        return priceMatrix.items
            .filter { it.type == PriceMatrixItemType.PERIOD }
            .sumOf { it.periodDurationInMin * it.numberOfPeriods }
    }

    companion object {

        /**
         * Remote step fields type, price, minutes and quantity become type, pricePerPeriod,
         * periodDurationInMin and numberOfPeriods, and lastStepInfinite becomes
         * isLastPeriodInfinite.
         */
        fun from(product: ProductFieldsPM): ProductPM = ProductPM(
            id = product.id,
            name = product.name,
            description = product.descriptionText,
            price = product.price,
            productType = ProductType.fromRemote(product.durationMethod),
            durationInMinutes = product.durationMins?.toLong() ?: 0L,
            isPurchasable = product.purchasable,
            renewOptMethod = ProductRenewalOptMethod.fromRemote(product.renewOptMethod),
            partners = product.partners?.map { Partner.from(it.fragments.partnerFields) },
            connectionPriceMatrices = product.connectionPriceMatrixes?.map { connection ->
                ConnectionPriceMatrix(
                    VehicleCategory.fromRemote(connection.vehicleCategory),
                    PriceMatrix(
                        connection.priceMatrix.matrix.map { step ->
                            PriceMatrixItem(
                                PriceMatrixItemType.fromRemote(step.type),
                                step.price,
                                step.minutes,
                                step.quantity
                            )
                        },
                        connection.priceMatrix.lastStepInfinite
                    )
                )
            }
        )
    }
}
