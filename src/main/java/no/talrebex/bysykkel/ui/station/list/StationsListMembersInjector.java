/*
 * Static helpers that assign an Analytics tracker and a presenter into StationListFragment fields.
 * Each call overwrites the previous value.
 */
package no.talrebex.bysykkel.ui.station.list;

import no.talrebex.bysykkel.analytics.Analytics;

public final class StationsListMembersInjector {
    public static void injectAnalytics(StationListFragment instance, Analytics tracker) {
        instance.tracker = tracker;
    }

    public static void injectPresenter(StationListFragment instance, StationsListPresenter presenter) {
        instance.presenter = presenter;
    }
}
