/*
 * Contract the one-time code screen uses to attach, submit and release work.
 */
package no.talrebex.bysykkel.login.onetime.ui

interface OneTimeCodePresenter {
    fun attachView(view: OneTimeCodeView?)
    fun detachView()
    fun requestCode(code: String)
    fun dispose()
}
