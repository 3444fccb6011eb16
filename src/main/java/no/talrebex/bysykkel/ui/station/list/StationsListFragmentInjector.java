/*
 * Component contract that StationsListFragmentBase casts to when injecting a StationsListFragment.
 */
package no.talrebex.bysykkel.ui.station.list;

public interface StationsListFragmentInjector {
    void inject(StationsListFragment fragment);
}
