package no.talrebex.bysykkel.ui.location;

// Signifies that LocationConsentFragment is members-injected.
public interface LocationConsentFragmentInjector {
  /**
   * HiltLocationConsentFragment.inject calls this at most once per fragment instance.
   */
  void inject(LocationConsentFragment locationConsentFragment);
}
