/*
 * Presenter contract that also takes the boolean permission result as an Activity Result callback.
 */
package no.talrebex.bysykkel.ui.location

import androidx.activity.result.ActivityResultCallback

interface ConsentPresenter : ActivityResultCallback<Boolean> {
    fun attachView(view: ConsentView)
    fun detachView()
    fun setConsentType(consentType: ConsentType)
    fun setInPreview(inPreview: Boolean)
}
