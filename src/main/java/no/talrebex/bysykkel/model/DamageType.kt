package no.talrebex.bysykkel.model

import no.talrebex.bysykkel.VehicleDamageTypesQuery

/**
 * A kind of vehicle damage the user can report. checked is the user's choice on the report screen;
 * the free-text entry is a DamageType whose description is the user's text.
 */
data class DamageType(
    val id: String,
    val description: String?,
    val checked: Boolean = false
) {

    companion object {

        fun from(damageTypes: List<VehicleDamageTypesQuery.DamageType>): List<DamageType> =
            damageTypes.map { DamageType(it.id, it.description) }
    }
}
