package no.talrebex.bysykkel.ui.trip;

/**
 * TripFragmentBase casts its component to this before injecting an ActiveTripBannerFragment.
 */
public interface TripFragmentInjector {
    void inject(ActiveTripBannerFragment fragment);
}
