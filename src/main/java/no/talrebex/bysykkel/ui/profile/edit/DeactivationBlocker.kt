/*
 * Reasons checkDeactivationBlockers can emit; the last means nothing blocks deactivation.
 */
package no.talrebex.bysykkel.ui.profile.edit

enum class DeactivationBlocker {
    USER_IS_RIDING,
    HAS_UNPAID_ORDERS,
    HAS_UNPAID_INVOICES,
    HAS_MISSING_VEHICLE,
    DEACTIVATION_CONFIRMATION
}
