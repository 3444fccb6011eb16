package no.talrebex.bysykkel.feature.map.marker;

import no.talrebex.bysykkel.map.marker.StationsMapFragment;

/**
 * Injects the members of {@link StationsMapFragment}.
 */
public interface MapMarkerFragmentInjector {
  void injectStationsMapFragment(StationsMapFragment fragment);
}
