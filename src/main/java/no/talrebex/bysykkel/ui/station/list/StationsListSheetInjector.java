/*
 * Component contract that StationsListSheetBase uses to inject a StationListFragment.
 */
package no.talrebex.bysykkel.ui.station.list;

public interface StationsListSheetInjector {
    void inject(StationListFragment fragment);
}
