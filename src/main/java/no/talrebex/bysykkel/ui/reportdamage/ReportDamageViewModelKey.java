package no.talrebex.bysykkel.ui.reportdamage;

import f.b.d_2;

import h.a.a;

/**
 * A string key mapped from ReportDamageViewModel.
 */
public final class ReportDamageViewModelKey implements a {
  /**
   * Key is d_2.d over the ReportDamageViewModelName class name.
   */
  public static String getViewModelKey() {
    return d_2.d(ReportDamageViewModelName.getViewModelClassName());
  }
}
