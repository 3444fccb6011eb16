package no.talrebex.bysykkel;

/**
 * Injects the members of {@link BikeSharingFirebaseMessagingService}.
 */
public interface FirebaseMessagingServiceInjector {
  /**
   * BaseServiceInjectors declares this interface alongside TripForegroundServiceInjector.
   */
  void inject(BikeSharingFirebaseMessagingService service);
}
