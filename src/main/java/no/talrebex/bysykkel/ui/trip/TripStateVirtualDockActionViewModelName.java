/*
 * Returns a fixed string naming TripStateVirtualDockActionViewModel by its package-qualified name.
 */
package no.talrebex.bysykkel.ui.trip;

public final class TripStateVirtualDockActionViewModelName {
  public static String viewModelName() {
    return "no.talrebex.bysykkel.ui.trip.TripStateVirtualDockActionViewModel";
  }
}
