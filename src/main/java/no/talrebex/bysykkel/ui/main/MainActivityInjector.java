package no.talrebex.bysykkel.ui.main;

// Signifies that MainActivity is members-injected.
public interface MainActivityInjector {
  /**
   * HiltMainActivity.inject calls this at most once per activity instance.
   */
  void inject(MainActivity mainActivity);
}
