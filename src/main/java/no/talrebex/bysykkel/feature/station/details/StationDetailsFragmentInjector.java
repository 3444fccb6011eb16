package no.talrebex.bysykkel.feature.station.details;

import no.talrebex.bysykkel.stationdetails.StationDetailsFragment;

/**
 * Injects the members of {@link StationDetailsFragment}.
 */
public interface StationDetailsFragmentInjector {
  void injectStationDetailsFragment(StationDetailsFragment fragment);
}
