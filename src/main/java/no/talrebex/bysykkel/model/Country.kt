package no.talrebex.bysykkel.model

/** A country from the bundled country list, read with Gson. */
data class Country(
    val name: String = "",
    val code: String = "",
    val dialCode: String = ""
)
