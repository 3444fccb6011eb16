package no.talrebex.bysykkel.onboarding

/**
 * Actions the onboarding presenter can ask the screen to perform.
 */
interface OnboardingView {
    fun showSignUpButton()
    fun showErrorScreen()
}
