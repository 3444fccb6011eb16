/*
 * Carries the notification setting read when the main screen resumes.
 */
package no.talrebex.bysykkel.ui.main

data class MainResumeData(val areNotificationsEnabled: Boolean)
