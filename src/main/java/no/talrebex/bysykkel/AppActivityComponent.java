package no.talrebex.bysykkel;

/**
 * Base of the activity component: the entry points aggregated in {@link BaseActivity}.
 */
public abstract class AppActivityComponent extends BaseActivity {
}
