package no.talrebex.bysykkel

import android.util.Log

import com.bugfender.sdk.Bugfender

import timber.log.Timber

/**
 * Sends the app's Timber log lines to Bugfender (planted in App.initTelemetry after
 * Bugfender.init), each at its own level. Timber has already appended a throwable's stack trace to
 * the message.
 */
class LogTree : Timber.Tree() {

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        val logTag = tag ?: ""
        when (priority) {
            Log.VERBOSE -> Bugfender.t(logTag, message)
            Log.DEBUG -> Bugfender.d(logTag, message)
            Log.INFO -> Bugfender.i(logTag, message)
            Log.WARN -> Bugfender.w(logTag, message)
            Log.ERROR -> Bugfender.e(logTag, message)
            else -> Bugfender.f(logTag, message)
        }
    }
}
