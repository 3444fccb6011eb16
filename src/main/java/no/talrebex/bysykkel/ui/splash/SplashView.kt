/*
 * Screens the splash presenter can route to, one method per destination.
 */
package no.talrebex.bysykkel.ui.splash

interface SplashView {

    fun showNewUserOnboarding()

    fun showOnboardingTerms()

    fun showDeletionOnboarding()

    fun showLoginOnboarding()

    fun openMain()

}
