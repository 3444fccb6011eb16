package no.talrebex.bysykkel.ui.trip;

import f.b.d_2;

import h.a.a;

public final class TripViewModelNameProvider implements a {
  /**
   * Passes the name through d_2.d; TripViewModelName holds the string.
   */
  public static String viewModelName() {
    return d_2.d(TripViewModelName.viewModelName());
  }
}
