package no.talrebex.bysykkel.trondheim;

/**
 * The build constants Android's Gradle plugin would generate; this Maven build has no plugin, so
 * they are written here for the one flavour built, trondheim.
 */
public final class BuildConfig {
  public static final String FLAVOR = "trondheim";

  private BuildConfig() {
  }
}
