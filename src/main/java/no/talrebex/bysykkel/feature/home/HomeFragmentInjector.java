package no.talrebex.bysykkel.feature.home;

/**
 * Entry point of the home fragment, a screen this app's sources do not contain, so it declares no
 * inject method.
 */
public interface HomeFragmentInjector {}
