/*
 * Component contract that TripSummaryBase casts to when injecting a TripStatePhysicalDockFragment.
 */
package no.talrebex.bysykkel.ui.trip;

public interface TripSummaryInjector {
    void inject(TripStatePhysicalDockFragment fragment);
}
