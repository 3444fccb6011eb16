package no.talrebex.bysykkel.model

/**
 * A Milan ATM public transport card attached to the user's account; isValid is null if unknown.
 * identificationNumber is the card's id number, shown on the card screen.
 */
data class MilanAtmCard(
    val serialNumber: String = "",
    val isValid: Boolean? = null,
    val identificationNumber: Int? = null
) : PartnerAccount()
