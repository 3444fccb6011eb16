package no.talrebex.bysykkel.ui.splash

/**
 * Decides where the app goes at launch; the result reaches the attached [SplashView].
 */
interface SplashPresenter {

    fun attachView(view: SplashView)

    fun detachView()

    /** Routes the user: login, account deletion, terms, or the map. */
    fun onResumed()
}
