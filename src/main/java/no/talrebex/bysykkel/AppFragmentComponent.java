package no.talrebex.bysykkel;

import no.talrebex.bysykkel.feature.tripsummary.TripSummaryFragment;
import no.talrebex.bysykkel.ui.onboarding.product.ProductFragment;

/**
 * Base of the fragment component: the entry points aggregated in {@link BaseScreenComponent}, and
 * the two fragments the component injects without an entry point.
 */
public abstract class AppFragmentComponent extends BaseScreenComponent {
  public abstract void injectProductFragment(ProductFragment fragment);

  public abstract void injectTripSummaryFragment(TripSummaryFragment fragment);
}
