/*
 * Holds one process-wide connected flag and mirrors its changes into LiveData; code can poll
 * isConnected or observe connectedLive.
 */
package no.talrebex.bysykkel.pricing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

object ConnectivityState {
    val connectedLiveData = MutableLiveData<Boolean>()
    private val connected = AtomicBoolean(false)

    @get:JvmName("isConnectedValue") val isConnected: Boolean
        get() = connected.get()

    fun isConnected(): Boolean = connected.get()

    val connectedLive: LiveData<Boolean>
        get() = connectedLiveData

    fun setConnected(value:Boolean, source:String) {
        // getAndSet swaps atomically, so only a real change logs and posts; setting the initial
        // false is never posted.
        if (connected.getAndSet(value) != value) {
            Timber.d("isConnected=$value, source=$source")
            connectedLiveData.postValue(value)
        }
    }
}
