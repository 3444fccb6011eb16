/*
 * Returns the fully qualified class-name string that serves as this view-model's key.
 */
package no.talrebex.bysykkel.ui.trip;

public final class TripStatePhysicalDockActionViewModelNames {
    public static String getViewModelClassName() {
        return "no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockActionViewModel";
    }
}
