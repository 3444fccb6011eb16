/*
 * Hosts the location consent flow and turns the permission outcome into an activity result. It
 * sets RESULT_OK when the permission is granted and RESULT_CANCELED when it is denied, and it
 * finishes in both cases. createIntent stores the consent type by name, together with the preview
 * flag, under the same keys the consent fragment reads from its host's intent.
 */
package no.talrebex.bysykkel.ui.location

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import no.talrebex.bysykkel.trondheim.R

class LocationConsentActivity : BaseLocationConsentActivity(), ConsentListener {

    override fun getLayoutId(): Int = R.layout.location_permission_consent_activity
    override fun createRootView(): View = TODO("not implemented")

    override fun onPermissionsGranted() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onPermissionsDenied() {
        timber.log.Timber.i("Location permissions denied. Not nagging user about it.")
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    companion object {
        fun createIntent(context: Context,
                         locationConsentType: ConsentType,
                         inPreview: Boolean): Intent {

            val intent = Intent(context, LocationConsentActivity::class.java)
            // The type is stored as the enum name, and the fragment turns it back with valueOf, so
            // the name must match a ConsentType constant.
            intent.putExtra("LOCATION_CONSENT_TYPE", locationConsentType.name)
            intent.putExtra("IN_PREVIEW", inPreview)
            return intent
        }
    }
}
