/*
 * Returns the fully qualified class name that ReportDamageViewModelKey serves as its key.
 */
package no.talrebex.bysykkel.ui.reportdamage;

public final class ReportDamageViewModelName {
  public static String getViewModelClassName() {
    return "no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel";
  }
}
