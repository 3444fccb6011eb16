/*
 * Returns a fixed string naming TripStateIllustrationViewModel by its package-qualified name.
 */
package no.talrebex.bysykkel.ui.trip;

public final class TripStateIllustrationViewModelName {
  public static String viewModelName() {
    return "no.talrebex.bysykkel.ui.trip.TripStateIllustrationViewModel";
  }
}
