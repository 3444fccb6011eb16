package no.talrebex.bysykkel.model

/**
 * One step of a price matrix: numberOfPeriods periods of periodDurationInMin minutes, each costing
 * pricePerPeriod. An UNLOCK item uses only its price.
 */
data class PriceMatrixItem(
    val type: PriceMatrixItemType = PriceMatrixItemType.UNKNOWN,
    val pricePerPeriod: Double = 0.0,
    val periodDurationInMin: Int = 0,
    val numberOfPeriods: Int = 0
)
