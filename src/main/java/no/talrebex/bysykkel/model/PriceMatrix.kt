package no.talrebex.bysykkel.model

/**
 * The steps of a price matrix in order. When isLastPeriodInfinite is set, the last PERIOD repeats
 * for as long as the trip lasts.
 */
data class PriceMatrix(
    val items: List<PriceMatrixItem> = emptyList(),
    val isLastPeriodInfinite: Boolean = false
)
