package no.talrebex.bysykkel.ui.trip;

public interface TripVirtualDockInjector {
  /**
   * Single-method entry point that injects a TripVirtualDockFragment instance.
   */
  void inject(TripVirtualDockFragment fragment);
}
