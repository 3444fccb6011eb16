package no.talrebex.bysykkel.ui.station.list;

/**
 * The view-model key the object graph names for StationsListViewModel; it comes from {@link StationsListViewModelKeyProvider}.
 */
public final class StationsListViewModelKey {
  private StationsListViewModelKey() {}

  public static String provide() {
    return StationsListViewModelKeyProvider.getViewModelKey();
  }
}
