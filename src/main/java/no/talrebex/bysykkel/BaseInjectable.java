package no.talrebex.bysykkel;

import dagger.hilt.android.internal.managers.a;

import f.a.b.c.b_2;

/**
 * Aggregates the entry-point interfaces of one generated component.
 */
public abstract class BaseInjectable
    implements b_2,
        a.a_2,
        dagger.hilt.android.internal.managers.b_2.d_2,
        f.a.c.a{}
