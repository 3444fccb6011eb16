/*
 * Holds the fully qualified BeforeYouProceedViewModel class name as a fixed string.
 */
package no.talrebex.bysykkel.ui.onboarding.beforeyouproceed;

public final class BeforeYouProceedViewModelClassName {
  public static String getName() {
    return "no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedViewModel";
  }
}
