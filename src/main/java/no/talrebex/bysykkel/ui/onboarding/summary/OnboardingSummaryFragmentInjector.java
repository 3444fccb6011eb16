package no.talrebex.bysykkel.ui.onboarding.summary;

/**
 * Entry point of the onboarding summary fragment, a screen this app's sources do not contain, so it declares no
 * inject method.
 */
public interface OnboardingSummaryFragmentInjector {}
