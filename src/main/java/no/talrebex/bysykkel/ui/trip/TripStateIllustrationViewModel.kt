/*
 * Drives an illustration panel for trip states from an integer state code plus title and subtitle
 * texts supplied by the caller. Each `updateState` call resolves the code to a
 * `TripIllustrationType`, publishes both texts, and then sets an icon resource and a warning flag
 * for the matched type. All output is through the `MutableLiveData` fields, which the view
 * observes.
 */
package no.talrebex.bysykkel.ui.trip

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import no.talrebex.bysykkel.trondheim.R

class TripStateIllustrationViewModel : ViewModel() {

    /**
     * Holds the last type resolved by `updateState`, and stays null until the first call.
     */
    private var state: TripIllustrationType? = null

    /**
     * Stays 0, meaning no drawable, until `updateState` matches a type that sets an icon.
     */
    val illustrationResId = MutableLiveData<Int>(0)
    val title = MutableLiveData<String>("")
    val subtitle = MutableLiveData<String>("")
    val warningVisible = MutableLiveData<Boolean>(false)

    fun updateState(stateTypeValue: Int, titleText: String, subtitleText: String) {
        // The code is used as an enum ordinal, so 0 picks the first declared constant. A negative
        // value, or one not below the constant count, throws before any field changes.
        val type = TripIllustrationType.values()[stateTypeValue]
        state = type
        this.title.value = titleText
        this.subtitle.value = subtitleText
        // Types that reach the empty `else` branch get the new texts but keep the previous icon
        // and warning flag.
        when (state) {
            TripIllustrationType.UNLOCK_FAILED -> {
                illustrationResId.value = R.drawable.ic_warning
                warningVisible.value = true
            }
            TripIllustrationType.AWAITING_RING_LOCK_ARMED -> {
                illustrationResId.value = R.drawable.ic_illustration_bolt_locking
                warningVisible.value = false
            }
            TripIllustrationType.AWAITING_RING_LOCK_LOCKED -> {
                illustrationResId.value = R.drawable.ic_illustration_bolt_locking
                warningVisible.value = false
            }
            TripIllustrationType.RING_LOCK_LOCKING_JAMMED -> {
                illustrationResId.value = R.drawable.ic_ringlock_issue_during_locking
                warningVisible.value = false
            }
            TripIllustrationType.RING_LOCK_UNLOCKING_JAMMED -> {
                illustrationResId.value = R.drawable.ic_ringlock_issue_during_unlocking
                warningVisible.value = false
            }
            // Both dock jam states share the warning icon and show the warning, unlike the
            // ring-lock jam states, which have their own drawings and no warning.
            TripIllustrationType.DOCK_LOCKING_JAMMED, TripIllustrationType.DOCK_UNLOCKING_JAMMED -> {
                illustrationResId.value = R.drawable.ic_warning
                warningVisible.value = true
            }
            TripIllustrationType.TRIP_CANCELLED -> {
                illustrationResId.value = R.drawable.ic_warning
                warningVisible.value = true
            }
            else -> {
            }
        }
    }
}
