package no.talrebex.bysykkel.event

import android.app.Activity
import android.content.Intent

/**
 * Starts the next screen of a flow. start and startActivityOf make it the only screen of a new task
 * and finish the caller, so Back does not return to a screen that routes again; restart replaces
 * just the calling activity.
 */
object ActivityStarter {

    fun start(activity: Activity, intent: Intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
    }

    fun startActivityOf(activity: Activity, activityClass: Class<out Activity>) {
        start(activity, Intent(activity, activityClass))
    }

    fun restart(activity: Activity, intent: Intent) {
        activity.finish()
        activity.startActivity(intent)
    }
}
