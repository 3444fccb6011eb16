/*
 * Receives row events: a damage type's new checked state, or free-text entry.
 */
package no.talrebex.bysykkel.ui.reportdamage

interface DamageTypeItemListener {
    fun onDamageTypeChecked(damageTypeId: String, checked: Boolean)
    fun onOtherDamageSelected()
}
