package no.talrebex.bysykkel.ui.trip;

/**
 * The view-model key the object graph names for TripStatePhysicalDockActionViewModel; it comes from {@link TripStatePhysicalDockActionViewModelKeyProvider}.
 */
public final class TripStatePhysicalDockActionViewModelKey {
  private TripStatePhysicalDockActionViewModelKey() {}

  public static String provide() {
    return TripStatePhysicalDockActionViewModelKeyProvider.getViewModelKey();
  }
}
