/*
 * Returns what PreferencesProvider.providePreferences gives for the context.
 * checkNotNullFromProvides throws NullPointerException instead of returning null.
 */
package no.talrebex.bysykkel.di;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Provides the app's preferences through {@link PreferencesProvider#providePreferences}.
 */
public final class SharedPreferencesProvider {
  private SharedPreferencesProvider() {}

  public static SharedPreferences provideSharedPreferences(PreferencesProvider module, Context context) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.providePreferences(context));
  }
}
