/*
 * Opens the app's private SharedPreferences file bysykkel_preferences, so every caller gets the
 * same preferences store.
 */
package no.talrebex.bysykkel.di

import android.content.Context
import android.content.SharedPreferences

/**
 * Preferences provider
 */
class PreferencesProvider {
    fun providePreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
                "bysykkel_preferences", Context.MODE_PRIVATE)
    }
}
