package no.talrebex.bysykkel;

/**
 * Base of the service component: the entry points aggregated in {@link BaseServiceInjectors}.
 */
public abstract class AppServiceComponent extends BaseServiceInjectors {}
