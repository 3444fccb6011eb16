package no.talrebex.bysykkel;

import dagger.hilt.android.internal.managers.f_2;

import f.a.b.c.a;

import no.talrebex.bysykkel.ui.error.ErrorActivityInjector;
import no.talrebex.bysykkel.ui.location.LocationConsentActivityInjector;
import no.talrebex.bysykkel.ui.main.MainActivityInjector;
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivityInjector;
import no.talrebex.bysykkel.ui.profile.ProfileActivityInjector;

/**
 * Aggregates the entry-point interfaces of one generated component.
 */
public abstract class BaseActivity
    implements a,
        f.a.b.d.d.a.a_2,
        f_2.a,
        f.a.c.a,
        ErrorActivityInjector,
        LocationConsentActivityInjector,
        MainActivityInjector,
        OnboardingActivityInjector,
        ProfileActivityInjector {}
