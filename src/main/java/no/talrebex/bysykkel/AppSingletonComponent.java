package no.talrebex.bysykkel;

/**
 * Base of the root component ({@link AppComponent}): the singleton entry points aggregated in
 * {@link BaseApplication}.
 */
public abstract class AppSingletonComponent extends BaseApplication {
}
