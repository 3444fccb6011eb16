package no.talrebex.bysykkel;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.b_2;

import f.a.c.a;

/**
 * Aggregates the entry-point interfaces of one generated component.
 */
public abstract class BaseApplication
    implements b_2.b_3,
        ServiceComponentManager.a,
        a,
        AppInjector{}
