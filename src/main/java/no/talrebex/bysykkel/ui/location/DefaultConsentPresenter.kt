/*
 * Holds the attached view, the current consent type and the preview flag, and drives the view from
 * them. setConsentType chooses which screen to show. The permission launcher's boolean result
 * arrives through onActivityResult and is passed on as granted or denied. While no view is
 * attached, these calls do nothing.
 */
package no.talrebex.bysykkel.ui.location

class DefaultConsentPresenter : ConsentPresenter {

    private var view: ConsentView? = null
    private var consentType: ConsentType? = null
    /**
     * Defaults to true until setInPreview is called. The denied screen reads it, so it must be set
     * before setConsentType.
     */
    private var inPreview = true

    override fun setInPreview(inPreview: Boolean) {
        this.inPreview = inPreview
    }

    override fun attachView(view: ConsentView) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }

    override fun setConsentType(consentType: ConsentType) {
        // Repeating the current type does nothing. The type is recorded even when no view is
        // attached, so a later call with the same type will not show it.
        if (consentType == this.consentType) return

        this.consentType = consentType

        when (consentType) {
            ConsentType.PERMISSIONS_RATIONALE -> view?.showPermissionsRationale()
            ConsentType.PERMISSIONS_DENIED_EXPLANATION -> view?.showPermissionsDenied(
                isInPreview())
        }
    }

    override fun onActivityResult(isGranted: Boolean) {
        onPermissionResult(isGranted)
    }

    /**
     * Handle received permission request result: forwards granted or denied to the view.
     */
    fun onPermissionResult(isGranted: Boolean) {
        if (isGranted) {
            view?.onPermissionsGranted()
        } else {
            view?.onPermissionsDenied()
        }
    }

    fun isInPreview() = inPreview
}
