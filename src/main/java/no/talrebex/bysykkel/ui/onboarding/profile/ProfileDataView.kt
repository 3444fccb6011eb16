package no.talrebex.bysykkel.ui.onboarding.profile

import no.talrebex.bysykkel.model.MemberGender

/**
 * View contract for the profile onboarding steps. Each setter takes null both for a missing value
 * and to clear a shown one, so the view shows its prompt either way. Birth year arrives as text,
 * not a number. close() ends onboarding as a cancellation, while finish() moves forward, so the
 * caller must pick the one that matches the outcome. showDialog always needs confirm and cancel
 * actions, but the dismiss action may be null.
 */
interface ProfileDataView {
    /**
     * Show loading progress
     */
    fun showProgress()

    /**
     * Hide loading progress
     */
    fun hideProgress()

    /**
     * Display existing user name, or prompt if non-existing. Set null to clear existing value.
     *
     * @param name Existing user name or null
     */
    fun setName(name: String)

    /**
     * Display existing email, or prompt if non-existing. Set null to clear existing value.
     *
     * @param email Existing email address or null
     */
    fun setEmail(email: String)

    /**
     * Display existing birth year, or prompt if non-existing. Set null to clear existing value.
     *
     * @param birthYear Existing birth year as text, or null
     */
    fun setBirthYear(birthYear: String)

    /**
     * Clear all of the fields, and reset the step
     */
    fun clearFields()

    /**
     * Display existing address, or prompt if non-existing. Set null to clear existing value.
     *
     * @param address Current OBOS address or null
     */
    fun setAddress(address: String)

    /**
     * Display existing gender, or prompt if non-existing. Set null to clear existing value.
     *
     * @param gender Existing gender
     */
    fun setGender(gender: MemberGender)

    /**
     * Show a specific onboarding step (building profile data, connecting an OBOS member etc.)
     */
    fun showStep(step: OnboardingView)

    /**
     * Enable or disable the next button
     *
     * @param enabled Determines whether it should be enabled or disabled
     */
    fun setNextEnabled(enabled: Boolean)

    /**
     * Show an error with a specific message
     * @param message Message to display to the user
     */
    fun showError(message: String)

    /**
     * Show a confirmation dialog
     *
     * @param confirmAction Action when action is confirmed
     * @param cancelAction Action when action is cancelled
     * @param dismissAction Action when dialog is dismissed (optional, can be null)
     */
    fun showDialog(
        onSuccess: () -> Unit, onFailure: () -> Unit,
        onErrorShown: () -> Unit
    )

    /**
     * Close the onboarding view with a cancellation
     */
    fun close()

    /**
     * Show loading for different areas of the profile data view
     *
     * @param loading If true, show loading
     */
    fun setLoading(loading: Boolean)

    /**
     * Mark onboarding step as completed.
     *
     * @param obosConnectCompleted If the user completed the step
     */
    fun setCompleted(obosConnectCompleted: Boolean)

    /**
     * Finish the onboarding and navigate forwards
     */
    fun finish()
}
