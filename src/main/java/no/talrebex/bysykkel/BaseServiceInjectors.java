package no.talrebex.bysykkel;

import f.a.b.c.d_2;
import f.a.c.a;

/**
 * Aggregates the entry-point interfaces of one generated component,
 * including the injectors of both services.
 */
public abstract class BaseServiceInjectors
    implements d_2,
        a,
        FirebaseMessagingServiceInjector,
    TripForegroundServiceInjector{}
