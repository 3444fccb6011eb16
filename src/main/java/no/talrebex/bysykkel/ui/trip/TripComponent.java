package no.talrebex.bysykkel.ui.trip;

/**
 * HiltTripFragment casts O() to this type, so the cast fails unless the component implements it.
 */
public interface TripComponent {
  void inject(TripFragment tripFragment);
}
