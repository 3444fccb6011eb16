package no.talrebex.bysykkel.ui.trip;

/**
 * HiltTripFragment casts generatedComponent() to this type, so the cast fails unless the component implements it.
 */
public interface TripComponent {
  void inject(TripActionDialogFragment tripFragment);
}
