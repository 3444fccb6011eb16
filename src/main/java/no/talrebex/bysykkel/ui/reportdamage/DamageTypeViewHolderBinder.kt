/*
 * Common bind contract shared by both damage row holders.
 */
package no.talrebex.bysykkel.ui.reportdamage

import no.talrebex.bysykkel.model.DamageType

interface DamageTypeViewHolderBinder {
    fun bind(breakageType: DamageType, damageTypeItemListener: DamageTypeItemListener)
}
