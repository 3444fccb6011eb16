package no.talrebex.bysykkel;

/**
 * Base of the root component ({@link AppComponent}): the singleton entry points aggregated in
 * {@link BaseApplication}. The component implements the App entry point as injectApp, so
 * inject(App) forwards to it.
 */
public abstract class AppSingletonComponent extends BaseApplication {
  public abstract void injectApp(App app);

  @Override
  public void inject(App app) {
    injectApp(app);
  }
}
