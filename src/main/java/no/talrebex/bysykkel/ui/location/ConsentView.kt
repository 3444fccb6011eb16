/*
 * View contract for each consent screen, which also receives the permission outcomes.
 */
package no.talrebex.bysykkel.ui.location

interface ConsentView : ConsentListener {
    fun showPermissionsRationale()
    fun showPermissionsDenied(inPreview: Boolean)
}
