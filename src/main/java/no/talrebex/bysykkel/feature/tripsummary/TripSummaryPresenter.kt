package no.talrebex.bysykkel.feature.tripsummary

import no.talrebex.bysykkel.network.service.TripRepository
import no.talrebex.bysykkel.pricing.AuthErrorHandler

/**
 * The trip summary presenter the object graph builds (AppComponent.createTripSummaryPresenter).
 * The receipt screen the app shows is PostTripReceiptFragment; this holds only its dependencies.
 */
class TripSummaryPresenter(
    val bysykkelService: TripRepository,
    val authErrorHandler: AuthErrorHandler
)
