package no.talrebex.bysykkel.ui.trip;

/**
 * Single-method entry point that injects a PostTripReceiptFragment instance.
 */
public interface TripSummaryInjector2 {
  void inject(PostTripReceiptFragment fragment);
}
