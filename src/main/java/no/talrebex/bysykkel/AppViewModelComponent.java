package no.talrebex.bysykkel;

/**
 * Base of the view-model component: the entry points aggregated in {@link BaseComponentWrapper}.
 */
public abstract class AppViewModelComponent extends BaseComponentWrapper {}
