package no.talrebex.bysykkel.feature.tripsummary;

/**
 * Sets the members of {@link TripSummaryFragment}.
 */
public final class TripSummaryFragmentMembersInjector {
  public static void injectPresenter(TripSummaryFragment instance, TripSummaryPresenter presenter) {
    instance.presenter = presenter;
  }
}
