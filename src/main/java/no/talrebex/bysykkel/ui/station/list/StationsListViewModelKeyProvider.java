package no.talrebex.bysykkel.ui.station.list;

import f.b.d_2;

import h.a.a;

public final class StationsListViewModelKeyProvider implements a {
    public static String getViewModelKey() {
        // Computed on every call from the class name in StationsListViewModelNames.
        return d_2.d(StationsListViewModelNames.getViewModelClassName());
    }
}
