package no.talrebex.bysykkel.ui.trip;

public interface TripInjector {
  /**
   * Single-method entry point that injects a TripMessageFragment instance.
   */
  void inject(TripMessageFragment fragment);
}
