package no.talrebex.bysykkel.ui.trip;

import f.b.d_2;

import h.a.a;

public final class TripStateIllustrationViewModelNameProvider implements a {
  /**
   * Passes the name through d_2.d; TripStateIllustrationViewModelName holds the string.
   */
  public static String viewModelName() {
    return d_2.d(TripStateIllustrationViewModelName.viewModelName());
  }
}
