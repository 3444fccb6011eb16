package no.talrebex.bysykkel.ui.location;

// Signifies that LocationConsentActivity is members-injected.
public interface LocationConsentActivityInjector {
  /**
   * HiltLocationConsentActivity.inject calls this at most once per instance.
   */
  void inject(LocationConsentActivity locationConsentActivity);
}
