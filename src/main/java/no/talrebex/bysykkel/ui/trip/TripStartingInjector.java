/*
 * Component contract that TripStartingBase casts to when injecting a TripStateStartingFragment.
 */
package no.talrebex.bysykkel.ui.trip;

public interface TripStartingInjector {
    void inject(TripStateStartingFragment fragment);
}
