package no.talrebex.bysykkel.model

/** The price matrix a product applies to one vehicle category. */
data class ConnectionPriceMatrix(
    val vehicleCategory: VehicleCategory = VehicleCategory.UNKNOWN,
    val priceMatrix: PriceMatrix = PriceMatrix()
)
