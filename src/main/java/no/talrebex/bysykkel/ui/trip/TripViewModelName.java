/*
 * Returns a fixed string naming TripViewModel by its package-qualified name.
 */
package no.talrebex.bysykkel.ui.trip;

public final class TripViewModelName {
  public static String viewModelName() {
    return "no.talrebex.bysykkel.ui.trip.TripViewModel";
  }
}
