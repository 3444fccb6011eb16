package no.talrebex.bysykkel.ui.trip;

/**
 * The view-model key the object graph names for TripStateIllustrationViewModel; it comes from {@link TripStateIllustrationViewModelNameProvider}.
 */
public final class TripStateIllustrationViewModelKey {
  private TripStateIllustrationViewModelKey() {}

  public static String provide() {
    return TripStateIllustrationViewModelNameProvider.viewModelName();
  }
}
