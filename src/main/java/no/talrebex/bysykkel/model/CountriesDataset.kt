package no.talrebex.bysykkel.model

/** The root object of assets/data/countries.json. */
data class CountriesDataset(val countries: List<Country> = emptyList())
