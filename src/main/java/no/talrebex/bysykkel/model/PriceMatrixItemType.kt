package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.type.PriceMatrixItemType as RemotePriceMatrixItemType

/** UNLOCK is the one-off start price, PERIOD a block of riding time. */
enum class PriceMatrixItemType {
    UNLOCK,
    PERIOD,
    UNKNOWN;

    companion object {

        fun fromRemote(type: RemotePriceMatrixItemType?): PriceMatrixItemType {
            return when (type) {
                RemotePriceMatrixItemType.UNLOCK -> UNLOCK
                RemotePriceMatrixItemType.PERIOD -> PERIOD
                else -> UNKNOWN
            }
        }
    }
}
