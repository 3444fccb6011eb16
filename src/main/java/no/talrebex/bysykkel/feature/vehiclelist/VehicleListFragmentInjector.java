package no.talrebex.bysykkel.feature.vehiclelist;

import no.talrebex.bysykkel.vehiclelist.VehicleListFragment;

/**
 * Injects the members of {@link VehicleListFragment}.
 */
public interface VehicleListFragmentInjector {
  void injectVehicleListFragment(VehicleListFragment fragment);
}
