package no.talrebex.bysykkel.model

/** A Milan ATM public transport card attached to the user's account; isValid is null if unknown. */
data class MilanAtmCard(
    val serialNumber: String = "",
    val isValid: Boolean? = null
) : PartnerAccount()
