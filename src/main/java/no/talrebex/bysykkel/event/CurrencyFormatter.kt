package no.talrebex.bysykkel.event

/** The name the station details use for [PriceFormatter]. */
typealias CurrencyFormatter = PriceFormatter
