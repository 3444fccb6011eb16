package no.talrebex.bysykkel.ui.trip;

public interface TripInjector {
  /**
   * Single-method entry point that injects a TripStateFragment instance.
   */
  void inject(TripStateFragment fragment);
}
