package no.talrebex.bysykkel.ui.trip;

/**
 * The view-model key the object graph names for TripStateStartingViewModel; it comes from {@link TripStateStartingViewModelKeyProvider}.
 */
public final class TripStateStartingViewModelKey {
  private TripStateStartingViewModelKey() {}

  public static String provide() {
    return TripStateStartingViewModelKeyProvider.getViewModelKey();
  }
}
