package no.talrebex.bysykkel.model

/** The details of a Milan ATM card as the user types them in. */
data class MilanAtmInput(
    val identificationNumber: Int,
    val serialNumber: String,
    val fiscalCode: String
)
