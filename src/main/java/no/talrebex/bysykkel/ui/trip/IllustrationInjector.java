/*
 * Declares one method that injects a TripIllustrationFragment instance.
 */
package no.talrebex.bysykkel.ui.trip;

public interface IllustrationInjector {
  void inject(TripIllustrationFragment fragment);
}
