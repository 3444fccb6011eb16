package no.talrebex.bysykkel

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Feeds the app's foreground tracking: every started screen counts as entering the foreground and
 * every stopped one as leaving it ([App.startTracking] and [App.stopTracking], which pass it on to
 * ForegroundTracker). The system metadata refresh and the trip service's background polling read
 * that count.
 */
class ForegroundActivityCallbacks(private val app: App) : Application.ActivityLifecycleCallbacks {

    override fun onActivityStarted(activity: Activity) {
        app.startTracking()
    }

    override fun onActivityStopped(activity: Activity) {
        app.stopTracking()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
