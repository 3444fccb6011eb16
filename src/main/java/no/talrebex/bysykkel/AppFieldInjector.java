/*
 * Static setters that write a repository, shared preferences and a sync coordinator straight into
 * fields of an existing App instance, each overwriting the field's previous value.
 */
package no.talrebex.bysykkel;

import android.content.SharedPreferences;

import no.talrebex.bysykkel.network.service.TripRepository;

public final class AppFieldInjector {

  public static void injectRepository(App instance, TripRepository repository) {
    instance.bysykkelService = repository;
  }

  public static void injectPreferences(App instance, SharedPreferences preferences) {
    instance.sharedPreferences= preferences;
  }

  public static void injectAppState(App instance, SyncCoordinator synchroniser) {
    instance.synchroniser = synchroniser;
  }
}
