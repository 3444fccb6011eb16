package no.talrebex.bysykkel;

/**
 * Base of the retained-activity component: the entry points aggregated in {@link BaseInjectable}.
 */
public abstract class AppActivityRetainedComponent extends BaseInjectable {}
