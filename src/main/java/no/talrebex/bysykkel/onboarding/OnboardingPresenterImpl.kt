package no.talrebex.bysykkel.onboarding

import timber.log.Timber

/**
 * Keeps an optional onboarding view and passes lifecycle and upgrade signals on to it; any call
 * made while no view is attached does nothing.
 */
class OnboardingPresenterImpl : OnboardingPresenter {

    private var view: OnboardingView? = null

    override fun attachView(view: OnboardingView) {
        this.view = view
    }

    override fun detachView() {
        view = null
    }

    override fun onUpgradeRequired(upgradeRequired: Boolean) {
        // A false value changes nothing on the view.
        if (upgradeRequired) {
            Timber.d("Welcome: prompt app upgrade")
            view?.showErrorScreen()
        }
    }

    override fun onResume() {
        revealSignUpButton()
    }

    private fun revealSignUpButton() {
        view?.showSignUpButton()
    }
}
