package no.talrebex.bysykkel.feature.tripsummary

import androidx.fragment.app.Fragment

/**
 * The trip summary screen the object graph injects (AppComponent.injectTripSummaryFragment). No
 * screen of the app opens it; it holds only what the graph sets.
 */
class TripSummaryFragment : Fragment() {
    lateinit var presenter: TripSummaryPresenter
}
