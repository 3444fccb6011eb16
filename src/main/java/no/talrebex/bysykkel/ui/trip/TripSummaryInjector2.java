package no.talrebex.bysykkel.ui.trip;

/**
 * Single-method entry point that injects a TripSummaryFragment instance.
 */
public interface TripSummaryInjector2 {
  void inject(TripSummaryFragment fragment);
}
