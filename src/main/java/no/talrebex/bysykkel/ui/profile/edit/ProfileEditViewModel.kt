/*
 * Backs the profile edit screen: populateFields copies the session's current user into observable
 * fields, and mediators recompute whether those fields differ from that user and whether the
 * e-mail and birth year are valid. saveEnabled combines that validity with the in-flight save
 * flag. saveProfile writes the fields back into the session user, sends it through the repository
 * and reports the outcome as a single-shot event. Deactivation takes two calls:
 * checkDeactivationBlockers emits the first blocking reason or a confirmation, and
 * deactivateAccount then sends the request. populateFields must run first, or the change
 * comparison has no matching baseline.
 */
package no.talrebex.bysykkel.ui.profile.edit

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import java.util.Calendar
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.model.MemberGender
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.SystemStatus
import no.talrebex.bysykkel.pricing.TripState
import no.talrebex.bysykkel.pricing.UserStatus

class ProfileEditViewModel(private val bysykkelService: TripRepository) : ViewModel() {

    /**
     * Only the latest subscription of each kind is kept, so onCleared can dispose it.
     */
    private var saveSubscription: Disposable? = null
    private var deactivationSubscription: Disposable? = null

    val name = MutableLiveData<String>()
    val email = MutableLiveData<String>()
    /**
     * Starts at EMPTY and is rewritten on every validation pass, so it always reflects the latest
     * e-mail value.
     */
    private val fieldError = MutableLiveData(FieldError.EMPTY)
    val fieldErrorData: LiveData<FieldError> = fieldError
    val birthYear = MutableLiveData<String>()
    val postalCode = MutableLiveData<String>()
    val agreedToReceiveEmail = MutableLiveData(false)
    val agreedToReceiveExternalPromotions = MutableLiveData(false)
    val agreedToSendDataToThirdParties = MutableLiveData(false)
    val showThirdPartyConsent = MutableLiveData(false)
    private val gender = MutableLiveData<MemberGender>()
    val genderData: LiveData<MemberGender> = gender
    private val inputValid = MediatorLiveData<Boolean>()
    private val saveEnabledMediator = MediatorLiveData<Boolean>()
    val saveEnabled: LiveData<Boolean>
        get() = saveEnabledMediator
    private val isUserChanged = MediatorLiveData<Boolean>()
    /**
     * An identity map exposes the mediator as a read-only LiveData.
     */
    val hasChanges: LiveData<Boolean> = Transformations.map(isUserChanged) { it }
    private val resultEvent = SingleLiveEvent<ProfileEditMessage>()
    val resultData: LiveData<ProfileEditMessage> = resultEvent
    private val isSaving = MutableLiveData(false)
    val savingState: LiveData<Boolean> = isSaving
    val deactivationBlockerEvent = SingleLiveEvent<DeactivationBlocker>()
    val errorMessageEvent = SingleLiveEvent<String>()
    val deactivationSuccessEvent = SingleLiveEvent<Boolean>()

    // The names fragment_profile_edit's binding reads: its text inputs are, in order, name, e-mail,
    // birth year and postal code, its check boxes the three consents. "loading" shows the
    // third-party consent box and "formInvalid" (a save in flight) disables the inputs.
    val textFirst: MutableLiveData<String> get() = name
    val textSecond: MutableLiveData<String> get() = email
    val textThird: MutableLiveData<String> get() = birthYear
    val textFourth: MutableLiveData<String> get() = postalCode
    val checkedFirst: MutableLiveData<Boolean> get() = agreedToReceiveEmail
    val checkedSecond: MutableLiveData<Boolean> get() = agreedToReceiveExternalPromotions
    val checkedThird: MutableLiveData<Boolean> get() = agreedToSendDataToThirdParties
    val loading: MutableLiveData<Boolean> get() = showThirdPartyConsent
    val formInvalid: LiveData<Boolean> get() = savingState
    val secondFieldError: LiveData<FieldError> get() = fieldErrorData

    init {
        // Any edit to a compared field reruns the full comparison against the session user.
        isUserChanged.addSource(name) { isUserChanged.setValue(hasUnsavedChanges()) }
        isUserChanged.addSource(email) { isUserChanged.setValue(hasUnsavedChanges()) }
        isUserChanged.addSource(birthYear) { isUserChanged.setValue(hasUnsavedChanges()) }
        isUserChanged.addSource(postalCode) { isUserChanged.setValue(hasUnsavedChanges()) }
        isUserChanged.addSource(genderData) { isUserChanged.setValue(hasUnsavedChanges()) }
        isUserChanged.addSource(agreedToReceiveEmail) { isUserChanged.setValue(hasUnsavedChanges()) }
        isUserChanged.addSource(agreedToReceiveExternalPromotions) { isUserChanged.setValue(hasUnsavedChanges()) }
        isUserChanged.addSource(agreedToSendDataToThirdParties) { isUserChanged.setValue(hasUnsavedChanges()) }

        // Only e-mail and birth year affect validity; the other fields never block saving.
        inputValid.addSource(email) { inputValid.setValue(isInputValid()) }
        inputValid.addSource(birthYear) { inputValid.setValue(isInputValid()) }

        // Save is enabled only while input is valid and no save is running, so a second tap during
        // a request cannot start a parallel update.
        saveEnabledMediator.addSource(inputValid) { saveEnabledMediator.setValue(inputValid.value == true && isSaving.value == false) }
        saveEnabledMediator.addSource(savingState) { saveEnabledMediator.setValue(inputValid.value == true && !savingState.value!!) }
    }

    private fun shouldShowThirdPartyConsent() : Boolean {
        // With no configuration loaded, the consent box stays hidden.
        return SessionState.instance.configuration?.showAgreedToSendDataToThirdParties ?: false
    }

    private fun isInputValid(): Boolean {
        // A null e-mail is invalid and clears the error, a malformed one shows HINT, and a
        // well-formed one is valid.
        val isValidEmail: Boolean = email.value?.let { editedVal ->
            if (editedVal.isNotBlank()) {
                Patterns.EMAIL_ADDRESS.matcher(editedVal).matches().also{ matched ->
                    if (!matched) fieldError.setValue(FieldError.HINT) else fieldError.setValue(FieldError.EMPTY)
                }
            } else {
                // A blank e-mail fails validation and shows REQUIRED only while
                // SystemStatus.refreshing is set; otherwise blank is accepted with no error.
                val refreshing = SystemStatus.refreshing.get()
                if (refreshing) fieldError.setValue(FieldError.REQUIRED) else fieldError.setValue(FieldError.EMPTY)
                !refreshing
            }
        } ?: false.also { fieldError.setValue(FieldError.EMPTY) }

        // A null or blank birth year is valid, because the year is optional.
        val isValidYear: Boolean = birthYear.value?.let { editedVal ->
            if (editedVal.isNotBlank()) {
                try {
                    val year = editedVal.toInt()
                    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                    (year in 1900..currentYear)
                } catch (nfe: NumberFormatException) {
                    timber.log.Timber.e("Birth year entered is not a number")
                    false
                }
            } else {
                true
            }
        } ?: true

        return isValidEmail && isValidYear
    }

    private fun hasUnsavedChanges(): Boolean {
        // Without a current user, the form always counts as changed.
        return SessionState.instance.currentUser?.let {
            val currentName = name.value
            val currentEmail = email.value
            val currentYear = birthYear.value
            val currentPostalCode = postalCode.value
            val currentGender: MemberGender? = gender.value
            val currentAgreedToReceiveEmail = agreedToReceiveEmail.value
            val currentAgreedToReceiveExternalPromotions = agreedToReceiveExternalPromotions.value
            val currentAgreedToSendDataToThirdParties = agreedToSendDataToThirdParties.value

            // Every field is compared with the stored user, so edits that restore the original
            // values make this false again.
            val hasChanges =
                it.name != currentName || it.email != currentEmail || it.yearOfBirth != currentYear || it.postalCode != currentPostalCode || it.gender != currentGender
                    || it.agreedToReceiveEmail != currentAgreedToReceiveEmail
                    || it.agreedToReceiveExternalPromotions != currentAgreedToReceiveExternalPromotions
                    || it.agreedToSendDataToThirdParties != currentAgreedToSendDataToThirdParties

            val noChanges =
                it.name == currentName && it.email == currentEmail && it.yearOfBirth == currentYear && it.postalCode == currentPostalCode && it.gender == currentGender
                    && it.agreedToReceiveEmail == currentAgreedToReceiveEmail
                    && it.agreedToReceiveExternalPromotions == currentAgreedToReceiveExternalPromotions
                    && it.agreedToSendDataToThirdParties == currentAgreedToSendDataToThirdParties

            (hasChanges || !noChanges)
        } ?: true
    }

    fun checkDeactivationBlockers() {
        // The branches are checked in priority order, so an active trip hides unpaid debts; a null
        // flag counts as not set.
        when {
            TripState.hasActiveTripLive.value == true -> deactivationBlockerEvent.setValue(DeactivationBlocker.USER_IS_RIDING)
            UserStatus.hasUnpaidOrders.value == true -> deactivationBlockerEvent.setValue(DeactivationBlocker.HAS_UNPAID_ORDERS)
            UserStatus.hasUnpaidInvoices.value == true -> deactivationBlockerEvent.setValue(DeactivationBlocker.HAS_UNPAID_INVOICES)
            UserStatus.hasMissingVehicle.value == true -> deactivationBlockerEvent.setValue(DeactivationBlocker.HAS_MISSING_VEHICLE)
            else -> {
                // Nothing blocks deactivation, so the screen is asked to confirm before
                // deactivateAccount is called.
                deactivationBlockerEvent.setValue(DeactivationBlocker.DEACTIVATION_CONFIRMATION)
            }
        }
    }

    fun setGenderFromOrdinal(ordinal: Int) {
        gender.setValue(
            if (ordinal < 0 || ordinal >= MemberGender.UNKNOWN.ordinal) MemberGender.UNKNOWN
            else MemberGender.values()[ordinal]
        )
    }

    fun deactivateAccount() {
        deactivationSubscription = bysykkelService.requestUserAccount()
            .subscribe(
                { updatedUser ->
                    SessionState.instance.setUser(updatedUser)
                    timber.log.Timber.d("User is updated per account deactivation request completion.")

                    // success is only signalled when the returned user carries a deletion request
                    updatedUser.userDeletionRequest?.let { deactivationSuccessEvent.setValue(true) }

                }, { error -> errorMessageEvent.setValue(error.localizedMessage) })
    }

    fun saveProfile() {
        // This edits the session's user object directly before the request is sent.
        SessionState.instance.currentUser?.let { user ->
            user.name = name.value
            user.email = email.value
            // A blank year is stored as null so an emptied field clears the year.
            user.yearOfBirth = birthYear.value?.let{ if (it.isBlank()) null else it }
            user.postalCode = postalCode.value
            user.gender = genderData.value
            // Unset consent fields are saved as false.
            user.agreedToReceiveEmail = agreedToReceiveEmail.value ?: false
            user.agreedToReceiveExternalPromotions = agreedToReceiveExternalPromotions.value ?: false
            user.agreedToSendDataToThirdParties = agreedToSendDataToThirdParties.value ?: false

            // Setting isSaving here disables the save button and, through formInvalid, the inputs
            // until the request finishes.
            isSaving.setValue(true)
            saveSubscription = bysykkelService.updateUser(user)
                .subscribe({ updatedUser ->
                    SessionState.instance.setUser(updatedUser)
                    isSaving.setValue(false)
                    // This is set directly because hasUnsavedChanges is only rerun when a field
                    // changes.
                    isUserChanged.setValue(false)
                    resultEvent.setValue(ProfileEditMessage.SUCCESSFULLY_UPDATED)
                }, {
                    isSaving.setValue(false)
                    // Only isSaving is reset here, so the edited fields stay on screen for a
                    // retry.
                    resultEvent.setValue(ProfileEditMessage.SOMETHING_WENT_WRONG_RETRY)
                })

        } ?: timber.log.Timber.w("null user is attempted to be edited")
    }

    fun populateFields() {
        SessionState.instance.currentUser?.let { user ->
            name.setValue(user.name)
            email.setValue(user.email)
            birthYear.setValue(user.yearOfBirth)
            postalCode.setValue(user.postalCode)
            gender.setValue(user.gender)
            agreedToReceiveEmail.setValue(user.agreedToReceiveEmail)
            agreedToReceiveExternalPromotions.setValue(user.agreedToReceiveExternalPromotions)
            agreedToSendDataToThirdParties.setValue(user.agreedToSendDataToThirdParties)
        } ?: run {
            // With no user, the fields are reset to blanks, UNKNOWN and false.
            name.setValue("")
            email.setValue("")
            birthYear.setValue("")
            postalCode.setValue("")
            gender.setValue(MemberGender.UNKNOWN)
            agreedToReceiveEmail.setValue(false)
            agreedToReceiveExternalPromotions.setValue(false)
            agreedToSendDataToThirdParties.setValue(false)
        }

        showThirdPartyConsent.setValue(shouldShowThirdPartyConsent())
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops callbacks from reaching LiveData after the view model is gone.
        saveSubscription?.dispose()
        deactivationSubscription?.dispose()
    }

    companion object
}
