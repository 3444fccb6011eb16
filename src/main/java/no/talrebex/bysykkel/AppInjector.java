package no.talrebex.bysykkel;

/**
 * Injects the members of {@link App}.
 */
public interface AppInjector {
  /**
   * Declared by the abstract BaseApplication, so its concrete subclass must implement it.
   */
  void inject(App app);
}
