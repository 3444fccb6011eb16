/*
 * Assigns a StationDetailsPresenter to the presenter field of a StationDetailsFragment as passed,
 * without checks. The private constructor allows only static use.
 */
package no.talrebex.bysykkel.feature.station.details;

import no.talrebex.bysykkel.stationdetails.StationDetailsFragment;
import no.talrebex.bysykkel.stationdetails.StationDetailsPresenter;

/**
 * Writes the injected members of {@link StationDetailsFragment}.
 */
public final class StationDetailsFragmentMembersInjector {
  private StationDetailsFragmentMembersInjector() {}

  public static void injectPresenter(StationDetailsFragment instance, StationDetailsPresenter value) {
    instance.presenter = value;
  }
}
