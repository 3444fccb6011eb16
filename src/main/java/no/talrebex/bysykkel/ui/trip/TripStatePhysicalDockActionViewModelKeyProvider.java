package no.talrebex.bysykkel.ui.trip;

import f.b.d_2;

import h.a.a;

public final class TripStatePhysicalDockActionViewModelKeyProvider implements a {
    public static String getViewModelKey() {
        // Computed on every call from the class name in TripStatePhysicalDockActionViewModelNames.
        return d_2.d(TripStatePhysicalDockActionViewModelNames.getViewModelClassName());
    }
}
