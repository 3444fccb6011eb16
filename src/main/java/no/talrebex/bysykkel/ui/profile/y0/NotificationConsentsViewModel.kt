/*
 * Holds the notification-enabled flag as LiveData; it has no value until setEnabled is first
 * called, so observers receive nothing before that.
 */
package no.talrebex.bysykkel.ui.profile.y0

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class NotificationConsentsViewModel : ViewModel() {
    private val enabledState = MutableLiveData<Boolean>()
    val enabled: LiveData<Boolean> = enabledState

    fun setEnabled(enabled: Boolean) {
        // Must be called on the main thread; each call notifies active observers even when the
        // flag is unchanged.
        enabledState.value = enabled
    }
}
