/*
 * Callback for the outcome of a location permission request.
 */
package no.talrebex.bysykkel.ui.location

interface ConsentListener {
    fun onPermissionsGranted()
    fun onPermissionsDenied()
}
