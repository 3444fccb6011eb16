package no.talrebex.bysykkel.stationdetails

/** How a station details message is styled: PRIMARY bold and dark, SECONDARY plain and lighter. */
enum class AdditionalInfoType {
    PRIMARY,
    SECONDARY
}
