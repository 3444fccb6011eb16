package no.talrebex.bysykkel;

/**
 * Injects the members of {@link TripForegroundService}.
 */
public interface TripForegroundServiceInjector {
  /**
   * GeneratedService.injectIfNeeded casts its component to this interface before calling it.
   */
  void inject(TripForegroundService service);
}
