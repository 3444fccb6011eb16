package no.talrebex.bysykkel.event

import android.app.Activity
import android.content.Intent

/** Starts intent as the only screen of a new task, so nothing of the old task is left behind. */
fun Activity.startNewActivity(intent: Intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    startActivity(intent)
}
