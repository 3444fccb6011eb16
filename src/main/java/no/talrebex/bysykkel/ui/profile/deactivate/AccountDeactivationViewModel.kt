/*
 * Drives the screen for an account that is either pending deletion or suspended. At construction
 * it reads the current user from SessionState, picks a mode and fills all six texts. The action
 * button behaves by mode: in deactivation mode it cancels the deletion through TripRepository, and
 * in suspension mode it opens the Intercom messenger. A successful cancel stores the returned user
 * in SessionState and emits it on user, and a failure emits its message on errorMessage. The
 * secondary button only emits true on navigationEvent, which the screen answers with logout.
 */
package no.talrebex.bysykkel.ui.profile.deactivate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.intercom.android.sdk.Intercom
import no.talrebex.bysykkel.SessionState
import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.event.SingleLiveEvent
import no.talrebex.bysykkel.event.TimeFormats
import no.talrebex.bysykkel.messages.TextWithFormat
import no.talrebex.bysykkel.model.User
import no.talrebex.bysykkel.model.UserDeletionRequestSource
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.trondheim.R

class AccountDeactivationViewModel(
    private val bysykkelService: TripRepository,
    private val analytics: Analytics
) : ViewModel() {
    /**
     * The initial value is always replaced in init.
     */
    private var mode = DeactivationMode.DEACTIVATION

    val title = MutableLiveData<TextWithFormat>()
    val subtitle = MutableLiveData<TextWithFormat>()
    val accountStatus = MutableLiveData<TextWithFormat>()
    val signInInfo = MutableLiveData<TextWithFormat>()
    val tosInfo = MutableLiveData<TextWithFormat>()
    val actionButton = MutableLiveData<TextWithFormat>()

    /**
     * Starts true, so the action button is enabled before any request.
     */
    val loading = MutableLiveData(true)
    val user = SingleLiveEvent<User>()
    val errorMessage = SingleLiveEvent<String>()
    val navigationEvent = SingleLiveEvent<Boolean>()

    /**
     * Holds the cancel-request subscription so onCleared can dispose it.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    // The names fragment_recent_account_deactivation's binding reads, as read-only LiveData: the
    // texts from top to bottom (header, description, the warning-coloured status, the sign-in note,
    // the closing note), and the primary button's text and enabled state ("loading" is true while
    // no request runs).
    val headerText: LiveData<TextWithFormat> get() = title
    val descriptionText: LiveData<TextWithFormat> get() = subtitle
    val errorText: LiveData<TextWithFormat> get() = accountStatus
    val footerText: LiveData<TextWithFormat> get() = signInInfo
    val linkText: LiveData<TextWithFormat> get() = tosInfo
    val actionButtonText: LiveData<TextWithFormat> get() = actionButton
    val actionButtonEnabled: LiveData<Boolean> get() = loading

    init {
        // Only a deletion requested by the user can be reactivated; anything else is treated as a suspension.
        mode = if (SessionState.instance.currentUser?.userDeletionRequest?.source == UserDeletionRequestSource.USER) {
            DeactivationMode.DEACTIVATION
        } else {
            DeactivationMode.SUSPENSION
        }
        when (mode) {
            DeactivationMode.DEACTIVATION -> {
                title.value = TextWithFormat(R.string.profile_deleted_recently_deleted)
                val requestedAt = SessionState.instance.currentUser?.userDeletionRequest?.requestedAt
                // With no requestedAt, the subtitle shows "?" in place of the date.
                val formattedDate = requestedAt?.let { TimeFormats.getLocalDateFormat().format(it) } ?: "?"
                subtitle.value = TextWithFormat(R.string.profile_deleted_requested_subtitle, arrayOf(formattedDate))
                accountStatus.value = TextWithFormat(R.string.profile_deleted_account_pending_deletion)
                signInInfo.value = TextWithFormat(R.string.profile_deleted_you_cant_sign_in)
                tosInfo.value = TextWithFormat(R.string.profile_deleted_please_reactivate_to_continue)
                actionButton.value = TextWithFormat(R.string.reactivate)
            }
            DeactivationMode.SUSPENSION -> {
                title.value = TextWithFormat(R.string.profile_deleted_recently_suspended)
                subtitle.value = TextWithFormat(R.string.profile_deleted_suspended_subtitle)
                accountStatus.value = TextWithFormat(R.string.profile_deleted_account_suspended)
                signInInfo.value = TextWithFormat(R.string.profile_deleted_you_cant_sign_in)
                tosInfo.value = TextWithFormat(R.string.profile_deleted_suspended_because_tos)
                actionButton.value = TextWithFormat(R.string.contact_us)
            }
        }
    }

    private fun onCancelSuccess(it: User) {
        // The session is updated before user is emitted, so it already holds the new user when the
        // fragment passes it on.
        SessionState.instance.setUser(it)
        timber.log.Timber.d("User is updated per cancelled account deactivation request.")
        // Re-enables the action button after the request finishes.
        loading.value = true
        user.value = it
    }

    private fun onCancelError(throwable: Throwable) {
        loading.value = true
        errorMessage.value = throwable.localizedMessage
    }

    fun onActionButtonClicked() {
        when (mode) {
            DeactivationMode.DEACTIVATION -> {
                // Disables the button while the cancel request runs, so repeated taps don't start
                // a second request.
                loading.value = false
                bysykkelService.cancelUserAccount()
                    .subscribe(
                        { onCancelSuccess(it) },
                        { onCancelError(it) },
                    ).also {
                        // Added so the request is disposed if the view model is cleared before it
                        // completes.
                        disposables.add(it)
                    }
            }
            DeactivationMode.SUSPENSION -> {
                // The event is tracked before the messenger opens, on every tap in suspension
                // mode.
                analytics.trackEvent("Profile", "Start Intercom conversation")
                Intercom.client().displayMessenger()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Disposes the pending cancel request, so its callbacks no longer update this view model's
        // LiveData once it is gone.
        disposables.clear()
    }

    fun onSecondaryButtonClicked() {
        // Always emits true, which makes the fragment log the user out.
        navigationEvent.value = true
    }
}
