package no.talrebex.bysykkel;

import f.a.b.c.e_2;
import f.a.b.d.d.c_2;
import f.a.c.a;

/**
 * Aggregates the entry-point interfaces of one generated component.
 */
public abstract class BaseComponentWrapper
    implements e_2,
        c_2.b_2,
        a{}
