package no.talrebex.bysykkel;

import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.internal.GeneratedComponent;

/**
 * Aggregates the entry-point interfaces of one generated component,
 * including the injectors of both services.
 */
public abstract class BaseServiceInjectors
    implements ServiceComponent,
        GeneratedComponent,
        FirebaseMessagingServiceInjector,
    TripForegroundServiceInjector{}
