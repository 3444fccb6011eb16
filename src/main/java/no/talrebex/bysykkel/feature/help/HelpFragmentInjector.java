package no.talrebex.bysykkel.feature.help;

/**
 * Entry point of the help fragment, a screen this app's sources do not contain, so it declares no
 * inject method.
 */
public interface HelpFragmentInjector {}
