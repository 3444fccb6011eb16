/*
 * Stores a trip repository into the bysykkelService field of a TripForegroundService instance.
 */
package no.talrebex.bysykkel;

import no.talrebex.bysykkel.network.service.TripRepository;

public final class TripForegroundServiceFieldInjector {

  public static void injectTripRepository(TripForegroundService instance,
      TripRepository tripRepository) {
    instance.bysykkelService = tripRepository;
  }
}
