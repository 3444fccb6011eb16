package no.talrebex.bysykkel.ui.trip;

/**
 * The view-model key the object graph names for TripStateSummaryViewModel; it comes from {@link TripStateSummaryViewModelNameProvider}.
 */
public final class TripStateSummaryViewModelKey {
  private TripStateSummaryViewModelKey() {}

  public static String provide() {
    return TripStateSummaryViewModelNameProvider.viewModelName();
  }
}
