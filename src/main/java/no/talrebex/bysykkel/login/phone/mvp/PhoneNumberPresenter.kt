/*
 * Contract the fragment drives: teardown, view attach, country code state and code requests.
 */
package no.talrebex.bysykkel.login.phone.mvp

interface PhoneNumberPresenter {
    fun onDestroy()
    fun onStop()
    fun attachView(view: PhoneVerificationView)
    var countryCode: String?
    fun requestCode(countryCode: String, phoneNumber: String, isNewUser: Boolean)
    val defaultCountryCode: String?
}
