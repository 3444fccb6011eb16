/*
 * Returns a fixed string naming TripStateSummaryViewModel by its package-qualified name.
 */
package no.talrebex.bysykkel.ui.trip;

public final class TripStateSummaryViewModelName {
  public static String viewModelName() {
    return "no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModel";
  }
}
