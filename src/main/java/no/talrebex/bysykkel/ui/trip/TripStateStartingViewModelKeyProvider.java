package no.talrebex.bysykkel.ui.trip;

import f.b.d_2;

import h.a.a;

public final class TripStateStartingViewModelKeyProvider implements a {
    public static String getViewModelKey() {
        // Computed on every call from the class name in TripStateStartingViewModelNames.
        return d_2.d(TripStateStartingViewModelNames.getViewModelClassName());
    }
}
