package no.talrebex.bysykkel;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import dagger.hilt.android.components.ActivityComponent;

import no.talrebex.bysykkel.ui.error.ErrorActivityInjector;
import no.talrebex.bysykkel.ui.location.LocationConsentActivityInjector;
import no.talrebex.bysykkel.ui.main.MainActivityInjector;
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivityInjector;
import no.talrebex.bysykkel.ui.profile.ProfileActivityInjector;

/**
 * Aggregates the entry-point interfaces of one generated component.
 */
public abstract class BaseActivity
    implements ActivityComponent,
        dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
        FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        dagger.hilt.internal.GeneratedComponent,
        ErrorActivityInjector,
        LocationConsentActivityInjector,
        MainActivityInjector,
        OnboardingActivityInjector,
        ProfileActivityInjector {}
