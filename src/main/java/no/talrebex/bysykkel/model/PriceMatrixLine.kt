package no.talrebex.bysykkel.model

/** One row of a price table: the time range (or label) on the left, the price on the right. */
data class PriceMatrixLine(
    val itemInfoText: String,
    val priceInfoText: String
)
