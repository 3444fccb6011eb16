package no.talrebex.bysykkel.ui.trip;

public interface TripVirtualDockInjector {
  /**
   * Single-method entry point that injects a VirtualDockActionFragment instance.
   */
  void inject(VirtualDockActionFragment fragment);
}
