package no.talrebex.bysykkel.ui.reportdamage;

import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * A string key mapped from ReportDamageViewModel.
 */
public final class ReportDamageViewModelKey implements Provider {
  /**
   * Key is Preconditions.checkNotNullFromProvides over the ReportDamageViewModelName class name.
   */
  public static String getViewModelKey() {
    return Preconditions.checkNotNullFromProvides(ReportDamageViewModelName.getViewModelClassName());
  }


  @Override
  public String get() {
    return getViewModelKey();
  }
}
