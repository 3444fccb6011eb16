/*
 * Sets the presenter field of a VehicleListFragment to the given VehicleListPresenter directly.
 * The class has only this static method and no instances.
 */
package no.talrebex.bysykkel.feature.vehiclelist;

import no.talrebex.bysykkel.vehiclelist.VehicleListFragment;
import no.talrebex.bysykkel.vehiclelist.VehicleListPresenter;

/**
 * Writes the injected members of {@link VehicleListFragment}.
 */
public final class VehicleListFragmentMembersInjector {
  private VehicleListFragmentMembersInjector() {}

  public static void injectPresenter(VehicleListFragment instance, VehicleListPresenter value) {
    instance.presenter = value;
  }
}
