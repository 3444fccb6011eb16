package no.talrebex.bysykkel.ui.onboarding.product

import no.talrebex.bysykkel.analytics.Analytics
import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.AuthErrorHandler

/**
 * The product presenter the object graph builds (AppComponent.createProductPresenter). The
 * products the app shows are in ProductsOnboardingFragment; this holds only its dependencies.
 */
class ProductPresenter(
    val analytics: Analytics,
    val bysykkelService: TripRepository,
    val authErrorHandler: AuthErrorHandler
)
