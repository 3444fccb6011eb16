package no.talrebex.bysykkel.ui.profile.edit

import android.util.Patterns
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import g.b.x.b_2
import java.util.Calendar
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.model.MemberGender
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.SystemStatus
import no.talrebex.bysykkel.pricing.TripState
import no.talrebex.bysykkel.pricing.UserStatus

/**
 * Every editable field feeds isUserChanged, but only email and birth year feed inputValid, so name
 * and postal code never block saving.
 */
class ProfileEditViewModel(private val bysykkelService: TripRepository) : ViewModel() {

    private var saveSubscription: b_2? = null
    private var deactivationSubscription: b_2? = null

    val name = MutableLiveData<String>()
    val email = MutableLiveData<String>()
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
    val hasChanges: LiveData<Boolean> = Transformations.map(isUserChanged) { it }
    private val resultEvent = SingleLiveEvent<ProfileEditMessage>()
    val resultData: LiveData<ProfileEditMessage> = resultEvent
    private val isSaving = MutableLiveData(false)
    val savingState: LiveData<Boolean> = isSaving
    val deactivationBlockerEvent = SingleLiveEvent<DeactivationBlocker>()
    val errorMessageEvent = SingleLiveEvent<String>()
    val deactivationSuccessEvent = SingleLiveEvent<Boolean>()

    init {
        // Each edit is re-compared with the stored session user rather than with the previous
        // value, so editing a field back to its stored value clears the flag.
        isUserChanged.addSource(name) { isUserChanged.n(hasUnsavedChanges()) }
        isUserChanged.addSource(email) { isUserChanged.n(hasUnsavedChanges()) }
        isUserChanged.addSource(birthYear) { isUserChanged.n(hasUnsavedChanges()) }
        isUserChanged.addSource(postalCode) { isUserChanged.n(hasUnsavedChanges()) }
        isUserChanged.addSource(genderData) { isUserChanged.n(hasUnsavedChanges()) }
        isUserChanged.addSource(agreedToReceiveEmail) { isUserChanged.n(hasUnsavedChanges()) }
        isUserChanged.addSource(agreedToReceiveExternalPromotions) { isUserChanged.n(hasUnsavedChanges()) }
        isUserChanged.addSource(agreedToSendDataToThirdParties) { isUserChanged.n(hasUnsavedChanges()) }

        inputValid.addSource(email) { inputValid.n(isInputValid()) }
        inputValid.addSource(birthYear) { inputValid.n(isInputValid()) }

        // Saving is enabled only while the input is valid and no save is in flight.
        saveEnabledMediator.addSource(inputValid) { saveEnabledMediator.n(inputValid.value == true && isSaving.value == false) }
        saveEnabledMediator.addSource(savingState) { saveEnabledMediator.n(inputValid.value == true && !savingState.value!!) }
    }

    private fun shouldShowThirdPartyConsent() : Boolean {
        return SessionState.instance.configuration?.showAgreedToSendDataToThirdParties ?: false
    }

    /**
     * Besides returning validity, this sets fieldError for the email field as a side effect.
     */
    private fun isInputValid(): Boolean {
        val isValidEmail: Boolean = email.value?.let { editedVal ->
            if (editedVal.isNotBlank()) {
                Patterns.EMAIL_ADDRESS.matcher(editedVal).matches().also{ matched ->
                    if (!matched) fieldError.n(FieldError.HINT) else fieldError.n(FieldError.EMPTY)
                }
            } else {
                // A blank email is accepted unless SystemStatus.refreshing is set; then it is
                // invalid and marked REQUIRED.
                val refreshing = SystemStatus.refreshing.get()
                if (refreshing) fieldError.n(FieldError.REQUIRED) else fieldError.n(FieldError.EMPTY)
                !refreshing
            }
        } ?: false.also { fieldError.n(FieldError.EMPTY) }

        // A blank or null birth year is valid; otherwise it must parse and fall in 1900..current
        // year inclusive. For example, "1899" and "19a0" fail, and the current year passes.
        val isValidYear: Boolean = birthYear.value?.let { editedVal ->
            if (editedVal.isNotBlank()) {
                try {
                    val year = editedVal.toInt()
                    val currentYear = Calendar.getInstance().get(Calendar.YEAR)
                    (year in 1900..currentYear)
                } catch (nfe: NumberFormatException) {
                    l.a.a.b("Birth year entered is not a number")
                    false
                }
            } else {
                true
            }
        } ?: true

        return isValidEmail && isValidYear
    }

    /**
     * Without a session user, every field counts as changed.
     */
    private fun hasUnsavedChanges(): Boolean {
        return SessionState.instance.currentUser?.let {
            val currentName = name.value
            val currentEmail = email.value
            val currentYear = birthYear.value
            val currentPostalCode = postalCode.value
            val currentGender: MemberGender? = gender.value
            val currentAgreedToReceiveEmail = agreedToReceiveEmail.value
            val currentAgreedToReceiveExternalPromotions = agreedToReceiveExternalPromotions.value
            val currentAgreedToSendDataToThirdParties = agreedToSendDataToThirdParties.value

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
        // The order of checks matters: only the first matching blocker is emitted, and
        // confirmation comes only when none apply.
        when {
            TripState.hasActiveTripLive.value == true -> deactivationBlockerEvent.n(DeactivationBlocker.USER_IS_RIDING)
            UserStatus.hasUnpaidOrders.u0() == true -> deactivationBlockerEvent.n(DeactivationBlocker.HAS_UNPAID_ORDERS)
            UserStatus.hasUnpaidInvoices.u0() == true -> deactivationBlockerEvent.n(DeactivationBlocker.HAS_UNPAID_INVOICES)
            UserStatus.hasMissingVehicle.u0() == true -> deactivationBlockerEvent.n(DeactivationBlocker.HAS_MISSING_VEHICLE)
            else -> {
                deactivationBlockerEvent.n(DeactivationBlocker.DEACTIVATION_CONFIRMATION)
            }
        }
    }

    fun setGenderFromOrdinal(ordinal: Int) {
        // Negative ordinals and any ordinal at or past UNKNOWN map to UNKNOWN, so only genders
        // declared before UNKNOWN are selectable here. For example, -1 gives UNKNOWN.
        gender.n(
            if (ordinal < 0 || ordinal >= MemberGender.UNKNOWN.ordinal) MemberGender.UNKNOWN
            else MemberGender.values()[ordinal]
        )
    }

    fun deactivateAccount() {
        deactivationSubscription = bysykkelService.requestUserAccount()
            .n(
                { updatedUser ->
                    SessionState.instance.currentUser = updatedUser
                    l.a.a.a("User is updated per account deactivation request completion.")

                    // success is only signalled when the returned user carries a deletion request
                    updatedUser.userDeletionRequest?.let { deactivationSuccessEvent.n(true) }

                }, { error -> errorMessageEvent.n(error.localizedMessage) })
    }

    fun saveProfile() {
        // Edits are copied onto the session user object before the request is made. Without a
        // session user, this only logs.
        SessionState.instance.currentUser?.let { user ->
            user.name = name.value
            user.email = email.value
            // A blank year is stored as null, and null consent values are stored as false.
            user.yearOfBirth = birthYear.value?.let{ if (it.isBlank()) null else it }
            user.postalCode = postalCode.value
            user.gender = genderData.value
            user.agreedToReceiveEmail = agreedToReceiveEmail.value ?: false
            user.agreedToReceiveExternalPromotions = agreedToReceiveExternalPromotions.value ?: false
            user.agreedToSendDataToThirdParties = agreedToSendDataToThirdParties.value ?: false

            // This disables saving through saveEnabledMediator until the request finishes either
            // way.
            isSaving.n(true)
            saveSubscription = bysykkelService.updateUser(user)
                .a0({ updatedUser ->
                    SessionState.instance.currentUser = updatedUser
                    isSaving.n(false)
                    // This is set directly because the field sources do not fire when the stored
                    // user is replaced.
                    isUserChanged.n(false)
                    resultEvent.n(ProfileEditMessage.SUCCESSFULLY_UPDATED)
                }, {
                    isSaving.n(false)
                    resultEvent.n(ProfileEditMessage.SOMETHING_WENT_WRONG_RETRY)
                })

        } ?: l.a.a.h("null user is attempted to be edited")
    }

    fun populateFields() {
        // Each assignment re-runs hasUnsavedChanges and, for email and birth year, validation.
        SessionState.instance.currentUser?.let { user ->
            name.n(user.name)
            email.n(user.email)
            birthYear.n(user.yearOfBirth)
            postalCode.n(user.postalCode)
            gender.n(user.gender)
            agreedToReceiveEmail.n(user.agreedToReceiveEmail)
            agreedToReceiveExternalPromotions.n(user.agreedToReceiveExternalPromotions)
            agreedToSendDataToThirdParties.n(user.agreedToSendDataToThirdParties)
        } ?: run {
            name.n("")
            email.n("")
            birthYear.n("")
            postalCode.n("")
            gender.n(MemberGender.UNKNOWN)
            agreedToReceiveEmail.n(false)
            agreedToReceiveExternalPromotions.n(false)
            agreedToSendDataToThirdParties.n(false)
        }

        // Without a loaded configuration, third-party consent stays hidden.
        showThirdPartyConsent.n(shouldShowThirdPartyConsent())
    }

    override fun onCleared() {
        super.onCleared()
        // Either subscription is null if its request was never started.
        saveSubscription?.d()
        deactivationSubscription?.d()
    }

    companion object
}
