package no.talrebex.bysykkel.ui.trip;

/**
 * The view-model key the object graph names for TripStateVirtualDockActionViewModel; it comes from {@link TripStateVirtualDockActionViewModelNameProvider}.
 */
public final class TripStateVirtualDockActionViewModelKey {
  private TripStateVirtualDockActionViewModelKey() {}

  public static String provide() {
    return TripStateVirtualDockActionViewModelNameProvider.viewModelName();
  }
}
