package no.talrebex.bysykkel.ui.trip;

/**
 * TripFragmentBase casts its component to this before injecting a TripFragment.
 */
public interface TripFragmentInjector {
    void inject(TripFragment fragment);
}
