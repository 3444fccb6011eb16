package no.talrebex.bysykkel.ui.trip;

/**
 * The view-model key the object graph names for TripViewModel; it comes from {@link TripViewModelNameProvider}.
 */
public final class TripViewModelKey {
  private TripViewModelKey() {}

  public static String provide() {
    return TripViewModelNameProvider.viewModelName();
  }
}
