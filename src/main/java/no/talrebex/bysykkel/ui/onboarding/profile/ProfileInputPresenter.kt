/*
 * Runs a step-by-step profile form over the fields the session user is missing, then stores any
 * edits through the repository. setLoading builds the ordered list of fields from the current
 * User, sets up the progress bar and shows the first step. Each text or choice setter stores its
 * value and revalidates, which toggles the view's setRetryVisible. clearFields records whether the
 * value differs from the user's and moves forward, finish skips the step, and close steps back.
 * After the last step, any changed fields are written onto the user and sent with updateUser. The
 * view must be attached with showStep before setLoading, and hideProgress disposes the pending
 * requests.
 */
package no.talrebex.bysykkel.ui.onboarding.profile

import android.util.Patterns

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import io.reactivex.observers.DisposableObserver

import no.talrebex.bysykkel.event.rx.DisposableUtils
import no.talrebex.bysykkel.model.MemberGender
import no.talrebex.bysykkel.model.UipPlatformError
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.SystemStatus
import no.talrebex.bysykkel.SessionState

/**
 * Presenter that asks the user for missing profile data during onboarding.
 */
class ProfileInputPresenter(private val bysykkelService: TripRepository) : ProfileDataView {
    /**
     * Every call goes through a safe call, so while no view is attached, view updates are silently
     * dropped and only presenter state changes.
     */
    private var view: OnboardingView? = null

    /**
     * When true, buildInputItems adds the EMAIL step even if the user already has an email
     * address.
     */
    private var forceEmailPrompt: Boolean = false
    /**
     * Set by validateEmail. The show flags gate whether prefillEmailConsent pushes the stored
     * consents to the view, and the agreed flags hold the choices compared in checkItemChanged and
     * saved in applyChangesToUser.
     */
    private var showEmailConsent: Boolean = false
    private var agreedToEmail: Boolean = false
    private var showPromotionsConsent: Boolean = false
    private var agreedToPromotions: Boolean = false

    /**
     * Parsed only for the range check; the birthYear string is what gets saved.
     */
    private var birthYearValue: Int = 0
    private var obosFlag: Boolean = false
    /**
     * Both are percentages: stepSize is the increment per step and progress is the value last sent
     * to showErrorRes.
     */
    private var stepSize: Int = 0
    private var progress: Int = 0
    /**
     * Assigned only in startInputFlow, so any call that reads it before a non-empty flow has
     * started throws UninitializedPropertyAccessException.
     */
    private lateinit var visibleDataInputItem: ProfileDataField
    /**
     * A var because DisposableUtils.add returns the composite to keep, which is reassigned on
     * every add.
     */
    private var disposables = io.reactivex.disposables.CompositeDisposable()
    private var firstName = ""
    private var lastName = ""
    private var email = ""
    private var birthYear = ""
    private var postalCode = ""
    private var gender = MemberGender.UNKNOWN
    /**
     * Stays -1 until startInputFlow runs; it indexes into inputItems from then on.
     */
    private var currentItemIndex = -1
    /**
     * inputItems is the ordered list of steps. requiredItems marks steps whose required indicator
     * is shown. changedItems decides which fields applyChangesToUser writes, and unchangedItems
     * records skipped steps.
     */
    private val inputItems = ArrayList<ProfileDataField>()
    private val requiredItems = ArrayList<ProfileDataField>()
    private val changedItems = ArrayList<ProfileDataField>()
    private val unchangedItems = ArrayList<ProfileDataField>()
    /**
     * Set when an update request fails, since the session user then already holds the edits that
     * were not stored.
     */
    private var hasUnsavedUserChanges = false
    /**
     * Read once at construction, so later changes to the session user are not seen except through
     * this same object.
     */
    private val user: User? = SessionState.getInstance().currentUser

    private fun hasPreviousItem() = currentItemIndex > 0

    private fun hasChangedItems() = changedItems.isNotEmpty()

    /**
     * Read on every access, so the EMAIL requirement reflects the status at the moment
     * buildInputItems runs.
     */
    private val isMemberFlagEnabled: Boolean
        get() = SystemStatus.refreshing.get()

    private fun isInputItemsEmpty(): Boolean {
        return inputItems.isEmpty()
    }

    /**
     * The order of the checks fixes the step order: NAME, EMAIL, BIRTH_YEAR, GENDER, ADDRESS, then
     * OBOS. EMAIL can be marked required without being asked for when the user already has an
     * email and no prompt is forced.
     */
    private fun buildInputItems() {
        inputItems.clear()
        requiredItems.clear()
        if (user == null) {
            timber.log.Timber.e("User is null, cannot ask for any profile input")
            return
        }
        if (!user.hasName()) {
            inputItems.add(ProfileDataField.NAME)
        }
        if (forceEmailPrompt || !user.hasEmail()) {
            inputItems.add(ProfileDataField.EMAIL)
        }
        if (isMemberFlagEnabled) {
            requiredItems.add(ProfileDataField.EMAIL)
        }
        if (!user.hasYearOfBirth()) {
            inputItems.add(ProfileDataField.BIRTH_YEAR)
        }
        if (!user.hasGender()) {
            inputItems.add(ProfileDataField.GENDER)
        }
        if (!user.hasZipCode()) {
            inputItems.add(ProfileDataField.ADDRESS)
        }
        if (user.canAccessObosFunctionality() && !user.isObosMember()) {
            inputItems.add(ProfileDataField.OBOS)
        }
        timber.log.Timber.d(describeInputItems())
    }

    /**
     * Runs when stepping back so the button state matches the values already entered for that step
     * rather than a stale result.
     */
    private fun showCurrentItemValidation() {
        when (visibleDataInputItem) {
            ProfileDataField.NAME -> validateName()
            ProfileDataField.EMAIL -> validateEmail()
            ProfileDataField.BIRTH_YEAR -> validateBirthYear()
            ProfileDataField.GENDER -> validateGender()
            ProfileDataField.ADDRESS -> validatePostalCode()
            ProfileDataField.OBOS -> view?.setRetryVisible(obosFlag)
        }
    }

    /**
     * The precondition is that inputItems is non-empty; setLoading checks this, otherwise index 0
     * would throw.
     */
    private fun startInputFlow() {
        currentItemIndex = 0
        visibleDataInputItem = inputItems[currentItemIndex]
        view?.setProgressValue(visibleDataInputItem.iconResId)
        view?.setTitleRes(visibleDataInputItem.titleResId)
        prefillEmailConsent()
        updateRequiredIndicator()
        updateNavigationButtons()
    }

    /**
     * Has three outcomes: advance to the next step; save when this was the last step and something
     * differs from the user or an earlier save failed; or dismiss with nothing to store.
     */
    private fun goToNextItem() {
        view?.showNetworkError()
        if (hasMoreItems()) {
            currentItemIndex++
            view?.goBack()
            val newItem = inputItems[currentItemIndex]
            view?.animateTransition(visibleDataInputItem, newItem)
            // With three steps, stepSize is 25, so progress goes from 25 to 50 to 75 as the user
            // moves forward.
            progress += stepSize
            view?.showErrorRes(progress)
            visibleDataInputItem = newItem
            timber.log.Timber.d("Current profile item: ${currentItemName()}")
            updateNavigationButtons()
            prefillEmailConsent()
            updateRequiredIndicator()
        } else if (user != null && (hasChangedItems() || hasUnsavedUserChanges)) {
            saveUser(applyChangesToUser(user))
        } else {
            view?.dismissDialog()
        }
    }

    /**
     * Requires currentItemIndex > 0, which close checks through hasPreviousItem before calling
     * this.
     */
    private fun goToPreviousItem() {
        view?.showNetworkError()
        currentItemIndex--
        val newItem = inputItems[currentItemIndex]
        view?.animateSwap(visibleDataInputItem, newItem)
        progress -= stepSize
        view?.showErrorRes(progress)
        visibleDataInputItem = newItem
        updateRequiredIndicator()
        updateNavigationButtons()
        showCurrentItemValidation()
    }

    /**
     * The OBOS step gets its own set of view calls; every other step restores the standard
     * controls.
     */
    private fun updateNavigationButtons() {
        if (visibleDataInputItem == ProfileDataField.OBOS) {
            view?.showPurchaseSuccess()
            view?.hideLoading()
            view?.hideEmptyState()
        } else {
            view?.hideRetry()
            view?.showStartScreen()
        }
    }

    /**
     * Used when a step is skipped, so a value entered and then skipped is not written by
     * applyChangesToUser.
     */
    private fun markCurrentItemUnchanged() {
        changedItems.remove(visibleDataInputItem)
        unchangedItems.add(visibleDataInputItem)
    }

    /**
     * Accepts years from 1900 to the current calendar year inclusive. "1985" passes, while "1899",
     * next year, "" and "19a5" all fail.
     */
    private fun validateBirthYear() {
        var validBirthYear = false
        if (!birthYear.isBlank()) {
            try {
                birthYearValue = Integer.parseInt(birthYear)
                validBirthYear = birthYearValue in 1900..Calendar.getInstance().get(Calendar.YEAR)
            } catch (ex: NumberFormatException) {
                timber.log.Timber.e("Birth year entered is not a number")
            }
        }
        view?.setRetryVisible(validBirthYear)
    }

    /**
     * Uses Android's EMAIL_ADDRESS pattern on the whole string, and its result also decides
     * whether consent choices are offered.
     */
    private fun validateEmail() {
        val validEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches()
        view?.setRetryVisible(validEmail)
        if (!validEmail) {
            showEmailConsent = false
            showPromotionsConsent = false
            view?.showLoading()
        } else {
            showEmailConsent = true
            showPromotionsConsent = true
            view?.showRedeemScreen()
        }
    }

    private fun validateGender() {
        val validGender = gender != MemberGender.UNKNOWN
        view?.setRetryVisible(validGender)
    }

    private fun validateName() {
        val validName = firstName.isNotEmpty() && lastName.isNotEmpty()
        view?.setRetryVisible(validName)
    }

    private fun validatePostalCode() {
        val validPostalCode = postalCode.length >= MIN_ZIP_LENGTH
        view?.setRetryVisible(validPostalCode)
    }

    /**
     * An absent user value counts as "", so leaving an empty field untouched is not a change. For
     * EMAIL, a difference in either consent flag marks it changed even when the address is the
     * same.
     */
    private fun checkItemChanged() {
        var previousValue: String? = ""
        when (visibleDataInputItem) {
            ProfileDataField.NAME -> {
                if (user?.name != null) {
                    previousValue = user.name
                }
                if (fullName() != previousValue) {
                    unchangedItems.remove(ProfileDataField.NAME)
                    changedItems.add(ProfileDataField.NAME)
                } else {
                    changedItems.remove(ProfileDataField.NAME)
                }
            }
            ProfileDataField.EMAIL -> {
                if (user?.email != null) {
                    previousValue = user.email
                }
                val agreedToEmail = user?.agreedToReceiveEmail ?: false
                val agreedToPromotions = user?.agreedToReceiveExternalPromotions ?: false
                if (email == previousValue
                        && this.agreedToEmail == agreedToEmail
                        && this.agreedToPromotions == agreedToPromotions) {
                    changedItems.remove(ProfileDataField.EMAIL)
                } else {
                    unchangedItems.remove(ProfileDataField.EMAIL)
                    changedItems.add(ProfileDataField.EMAIL)
                }
            }
            ProfileDataField.BIRTH_YEAR -> {
                if (user?.yearOfBirth != null) {
                    previousValue = user.yearOfBirth
                }
                if (birthYear != previousValue) {
                    unchangedItems.remove(ProfileDataField.BIRTH_YEAR)
                    changedItems.add(ProfileDataField.BIRTH_YEAR)
                } else {
                    changedItems.remove(ProfileDataField.BIRTH_YEAR)
                }
            }
            ProfileDataField.GENDER -> {
                val previousGender = user?.gender ?: MemberGender.UNKNOWN
                if (this.gender != previousGender) {
                    unchangedItems.remove(ProfileDataField.GENDER)
                    changedItems.add(ProfileDataField.GENDER)
                } else {
                    changedItems.remove(ProfileDataField.GENDER)
                }
            }
            ProfileDataField.ADDRESS -> {
                if (user?.postalCode != null) {
                    previousValue = user.postalCode
                }
                if (postalCode != previousValue) {
                    unchangedItems.remove(ProfileDataField.ADDRESS)
                    changedItems.add(ProfileDataField.ADDRESS)
                } else {
                    changedItems.remove(ProfileDataField.ADDRESS)
                }
            }
            else -> timber.log.Timber.e("onNextCommand for unsupported profile input invoked")
        }
    }

    /**
     * Only GENDER resets presenter state here; for the other steps the view is sent empty strings,
     * and the presenter's stored strings are cleared only if the view calls the setters back.
     */
    private fun clearCurrentItem() {
        when (visibleDataInputItem) {
            ProfileDataField.NAME -> {
                view?.showSubtitle("")
                view?.showTitle("")
            }
            ProfileDataField.EMAIL -> view?.showWarning("")
            ProfileDataField.BIRTH_YEAR -> view?.showRedeemCode("")
            ProfileDataField.GENDER -> gender = MemberGender.UNKNOWN
            ProfileDataField.ADDRESS -> view?.showMessage("")
            ProfileDataField.OBOS -> view?.hideEmptyState()
        }
    }

    /**
     * Uses the address typed in this session first and the user's stored address second. Consents
     * are pushed only when a non-blank address exists and the matching show flag is set.
     */
    private fun prefillEmailConsent() {
        if (visibleDataInputItem == ProfileDataField.EMAIL) {
            var email = ""
            if (this.email.isNotEmpty()) {
                email = this.email
            } else if (user?.email != null) {
                email = user.email.orEmpty()
            }
            if (!email.isBlank()) {
                view?.showWarning(email)
                if (showEmailConsent) {
                    if (user != null) {
                        view?.setProgressVisible(user.agreedToReceiveEmail)
                    }
                }
                if (showPromotionsConsent) {
                    if (user != null) {
                        view?.setSkipEnabled(user.agreedToReceiveExternalPromotions)
                    }
                }
            }
        }
    }

    private fun currentItemName() = visibleDataInputItem.toString()

    /**
     * With "Ann" and "Berg" the result is "Ann Berg"; with only "Berg" it is " Berg" with a
     * leading space; with only "Ann" it is "Ann".
     */
    private fun fullName(): String {
        var fullName = ""
        if (firstName.isNotEmpty()) fullName = firstName
        if (lastName.isNotEmpty()) fullName += " " + lastName
        return fullName
    }

    /**
     * Produces a debug line such as "Ask for: NAME, EMAIL (required), " that lists each step and
     * marks the required ones.
     */
    private fun describeInputItems(): String {
        val builder = StringBuilder("Ask for: ")
        for (requiredItem in inputItems) {
            builder.append(requiredItem.name)
            if (requiredItems.contains(requiredItem)) {
                builder.append(" (required)")
            }
            builder.append(", ")
        }
        return builder.toString()
    }

    /**
     * Changes the passed User object in place and returns the same object. Only fields in
     * changedItems are touched, and clearing the email also resets both consent flags to false.
     */
    private fun applyChangesToUser(user: User): User {
        if (changedItems.contains(ProfileDataField.NAME)) {
            user.name = fullName()
        }
        if (changedItems.contains(ProfileDataField.EMAIL)) {
            if (email.isNotEmpty()) {
                user.email = email
                user.agreedToReceiveEmail = agreedToEmail
                user.agreedToReceiveExternalPromotions = agreedToPromotions
            } else {
                user.email = null
                user.agreedToReceiveEmail = false
                user.agreedToReceiveExternalPromotions = false
            }
        }
        if (changedItems.contains(ProfileDataField.BIRTH_YEAR)) {
            user.yearOfBirth = birthYear
        }
        if (changedItems.contains(ProfileDataField.GENDER)) {
            // Converts the enum through its upper-cased name, so the result is the constant with
            // the same name.
            user.gender = MemberGender.valueOf(gender.name.uppercase(Locale.ENGLISH))
        }
        if (changedItems.contains(ProfileDataField.ADDRESS)) {
            user.postalCode = postalCode
        }
        return user
    }

    /**
     * A required step passes false to setButtonEnabled; the EMAIL step also gets an extra view
     * call in each branch.
     */
    private fun updateRequiredIndicator() {
        if (requiredItems.contains(visibleDataInputItem)) {
            view?.setButtonEnabled(false)
            if (visibleDataInputItem == ProfileDataField.EMAIL) {
                view?.hideKeyboard()
            }
        } else {
            view?.setButtonEnabled(true)
            if (visibleDataInputItem == ProfileDataField.EMAIL) {
                view?.showRetry()
            }
        }
    }

    /**
     * True while the index is before the last position. With three steps, index 2 gives false, so
     * the next move ends the flow.
     */
    private fun hasMoreItems() = currentItemIndex < inputItems.size - 1

    /**
     * On success the updated User replaces the session user and the dialog is dismissed. On
     * failure the flag below is set so the next finish at the end retries the save even with no
     * new changes.
     */
    fun saveUser(user: User) {
        val updateUserDisposable = bysykkelService.updateUser(user)
                .subscribeWith(object : DisposableObserver<User>() {
                    override fun onError(e: Throwable) {
                        val errorMessage = if (e is UipPlatformError) e.toString() else e.localizedMessage
                        timber.log.Timber.e("An error occurred while updating user profile: $errorMessage")
                        hasUnsavedUserChanges = true
                        view?.setRetryVisible(true)
                        view?.showCancelDialog()
                    }

                    override fun onNext(updatedUser: User) {
                        SessionState.getInstance().user = updatedUser
                        hasUnsavedUserChanges = false
                        timber.log.Timber.d("User profile updated successfully")
                        view?.dismissDialog()
                    }

                    override fun onComplete() {}
                })
        disposables = DisposableUtils.add(disposables, updateUserDisposable)
    }

    /**
     * Detaches the view, which makes every later view call a no-op.
     */
    override fun showProgress() {
        view = null
    }

    /**
     * Disposes all pending updateUser and getCurrentUser subscriptions so their callbacks do not
     * run afterwards.
     */
    override fun hideProgress() {
        DisposableUtils.dispose(disposables)
    }

    /**
     * Stores the argument as the postal code and revalidates its length.
     */
    override fun setName(zipCode: String) {
        postalCode = zipCode
        validatePostalCode()
    }

    /**
     * Stores the argument as the birth year string and revalidates it.
     */
    override fun setEmail(birthYear: String) {
        this.birthYear = birthYear
        validateBirthYear()
    }

    /**
     * Stores the argument as the last name; validation requires both name parts.
     */
    override fun setBirthYear(newLastName: String) {
        lastName = newLastName
        validateName()
    }

    /**
     * Records whether the step differs from the user before advancing, so the change check always
     * sees the current step's values.
     */
    override fun clearFields() {
        checkItemChanged()
        view?.setRetryVisible(false)
        goToNextItem()
    }

    override fun setAddress(newFirstName: String) {
        firstName = newFirstName
        validateName()
    }

    /**
     * Each known gender triggers its own view call before validation. Any other value, including
     * UNKNOWN, throws IllegalArgumentException before the value is validated.
     */
    override fun setGender(gender: MemberGender) {
        this.gender = gender
        when (gender) {
            MemberGender.FEMALE -> view?.showSuccess()
            MemberGender.MALE -> view?.showEmptyState()
            MemberGender.OTHER -> view?.showTermsScreen()
            else -> throw IllegalArgumentException("Unknown gender selected")
        }
        validateGender()
    }

    /**
     * Needs to come before setLoading, or the initial view setup is lost.
     */
    override fun showStep(view: OnboardingView) {
        this.view = view
    }

    override fun setNextEnabled(agreedToPromotions: Boolean) {
        this.agreedToPromotions = agreedToPromotions
    }

    override fun showError(newEmail: String) {
        email = newEmail
        validateEmail()
    }

    /**
     * Fetches the current user and routes the result to one of the three callbacks through
     * ObosConnectionCallback. The subscription is tracked so hideProgress can cancel it.
     */
    override fun showDialog(onSuccess: () -> Unit,
                   onMissingPhone: () -> Unit,
                   onError: () -> Unit) {
        val obosConnectionDisposable = bysykkelService.getCurrentUser()
                .subscribeWith(ObosConnectionCallback(onSuccess, onMissingPhone, onError))
        disposables = DisposableUtils.add(disposables, obosConnectionDisposable)
    }

    /**
     * On the first step this ends the screen. Otherwise it forgets whether the current step was
     * changed or skipped and moves back.
     */
    override fun close() {
        if (hasPreviousItem()) {
            changedItems.remove(visibleDataInputItem)
            unchangedItems.remove(visibleDataInputItem)
            goToPreviousItem()
        } else {
            view?.finishScreen()
        }
    }

    /**
     * Each call rebuilds the step list from the user. For example, four missing fields give
     * stepSize 100 / 5 = 20, and the initial progress of 20 leaves room for a final increment.
     */
    override fun setLoading(forceEmailPrompt: Boolean) {
        this.forceEmailPrompt = forceEmailPrompt
        buildInputItems()
        if (isInputItemsEmpty()) {
            timber.log.Timber.d("No profile data items to ask for. Proceeding to map.")
            view?.dismissDialog()
        } else {
            view?.initViews()
            stepSize = MAX_PERCENT / (inputItems.size + 1)
            progress = stepSize
            view?.showErrorRes(stepSize)
            view?.setRetryVisible(false)
            startInputFlow()
            timber.log.Timber.d("Current profile item: ${currentItemName()}")
        }
    }

    override fun setCompleted(agreedToEmail: Boolean) {
        this.agreedToEmail = agreedToEmail
    }

    /**
     * Unlike clearFields, this skips the step: it is marked unchanged and its input is cleared, so
     * nothing from it is saved.
     */
    override fun finish() {
        markCurrentItemUnchanged()
        view?.setRetryVisible(false)
        clearCurrentItem()
        goToNextItem()
    }

    companion object {
        /**
         * MIN_ZIP_LENGTH is a minimum only, so "0150" passes and "015" fails.
         */
        private const val MAX_PERCENT = 100
        private const val MIN_ZIP_LENGTH = 4
    }

    /**
     * Treats the two listed server error codes as a missing phone number. Every other error,
     * including non-platform ones, goes to the error callback.
     */
    private class ObosConnectionCallback(private val successCallback: () -> Unit,
                                         private val missingPhoneCallback: () -> Unit,
                                         private val errorCallback: () -> Unit) : DisposableObserver<User>() {
        override fun onError(e: Throwable) {
            if (e is UipPlatformError) {
                if (e.serverErrorCode == UipPlatformError.ServerErrorCode.ERR_OBOS_MEMBERSHIP_PHONE_NUMBER_UNKNOWN
                        || e.serverErrorCode == UipPlatformError.ServerErrorCode.ERR_VALIDATION_FAILED) {
                    missingPhoneCallback.invoke()
                    return
                }
            }
            errorCallback.invoke()
        }

        /**
         * Stores the fetched user in the session before signalling success, so the callback sees
         * the updated user.
         */
        override fun onNext(user: User) {
            SessionState.getInstance().user = user
            successCallback.invoke()
        }

        override fun onComplete() {}
    }
}
