/*
 * Returns the fully qualified class-name string used as the view-model key.
 */
package no.talrebex.bysykkel.ui.station.list;

public final class StationsListViewModelNames {
    public static String getViewModelClassName() {
        return "no.talrebex.bysykkel.ui.station.list.StationsListViewModel";
    }
}
