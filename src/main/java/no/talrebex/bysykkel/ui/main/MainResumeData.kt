package no.talrebex.bysykkel.ui.main

/**
 * Compared with the stored user's enabledPushNotifications on each resume.
 */
internal data class MainResumeData(val areNotificationsEnabled: Boolean)
