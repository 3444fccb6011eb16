package no.talrebex.bysykkel.ui.error;

// Signifies that ErrorActivity is members-injected.
public interface ErrorActivityInjector {
  /**
   * HiltErrorActivity.inject calls this at most once per activity instance.
   */
  void inject(ErrorActivity errorActivity);
}
