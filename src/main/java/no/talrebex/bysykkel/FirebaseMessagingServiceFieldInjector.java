/*
 * Static setters that store an analytics tracker, a trip repository and an Intercom push client
 * into fields of a BikeSharingFirebaseMessagingService instance. Each call overwrites its field
 * directly, with no null check.
 */
package no.talrebex.bysykkel;

import io.intercom.android.sdk.push.IntercomPushClient;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.network.service.TripRepository;

public final class FirebaseMessagingServiceFieldInjector {

  public static void injectTracker(BikeSharingFirebaseMessagingService instance, Analytics tracker) {
    instance.analytics = tracker;
  }

  public static void injectRepository(BikeSharingFirebaseMessagingService instance,
      TripRepository repository) {
    instance.bysykkelService = repository;
  }

  public static void injectIntercomClient(BikeSharingFirebaseMessagingService instance,
      IntercomPushClient intercomPushClient) {
    instance.intercomPushClient = intercomPushClient;
  }
}
