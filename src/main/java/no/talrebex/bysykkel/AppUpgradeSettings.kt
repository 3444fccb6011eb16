package no.talrebex.bysykkel

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Whether the backend's configuration requires a newer app version (the kill switch). It starts
 * false; the configuration sync sets it.
 */
object AppUpgradeSettings {

    private val upgradeRequiredData = MutableLiveData(false)

    fun upgradeRequired(): LiveData<Boolean> = upgradeRequiredData

    fun isUpgradeRequired(): Boolean = upgradeRequiredData.value ?: false

    /** Can be called from any thread; off the main thread the value arrives on it later. */
    fun setUpgradeRequired(required: Boolean) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            upgradeRequiredData.value = required
        } else {
            upgradeRequiredData.postValue(required)
        }
    }
}
