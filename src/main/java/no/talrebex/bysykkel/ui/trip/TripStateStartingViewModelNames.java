/*
 * Returns the fully qualified class-name string used as the view-model key.
 */
package no.talrebex.bysykkel.ui.trip;

public final class TripStateStartingViewModelNames {
    public static String getViewModelClassName() {
        return "no.talrebex.bysykkel.ui.trip.TripStateStartingViewModel";
    }
}
