package no.talrebex.bysykkel.onboarding

/**
 * Driven by OnboardingFragment: attachView in onViewCreated, detachView in onDestroyView, and
 * onResume on every resume.
 */
interface OnboardingPresenter {

    /**
     * Hooks up the presenter with the onboarding view.
     *
     * @param view The view
     */
    fun attachView(view: OnboardingView)

    /**
     * Detaches the view from the presenter.
     */
    fun detachView()

    /**
     * Prompts an app upgrade when one is required.
     */
    fun onUpgradeRequired(upgradeRequired: Boolean)

    /**
     * Called when the view is resumed.
     */
    fun onResume()
}
