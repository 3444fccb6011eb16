package no.talrebex.bysykkel;

import no.talrebex.bysykkel.feature.messages.MessagesFragment;
import no.talrebex.bysykkel.feature.tripsummary.TripSummaryFragment;
import no.talrebex.bysykkel.login.onetime.ui.OneTimeCodeFragment;
import no.talrebex.bysykkel.login.phone.mvp.PhoneNumberFragment;
import no.talrebex.bysykkel.map.marker.StationsMapFragment;
import no.talrebex.bysykkel.onboarding.OnboardingFragment;
import no.talrebex.bysykkel.stationdetails.StationDetailsFragment;
import no.talrebex.bysykkel.ui.location.LocationConsentFragment;
import no.talrebex.bysykkel.ui.onboarding.product.ProductFragment;
import no.talrebex.bysykkel.ui.onboarding.products.ProductsOnboardingFragment;
import no.talrebex.bysykkel.ui.onboarding.profile.OnboardingProfileFragment;
import no.talrebex.bysykkel.ui.onboarding.redeem.RedeemCodeFragment;
import no.talrebex.bysykkel.ui.profile.ProfileFragment;
import no.talrebex.bysykkel.ui.profile.ProfileFragment2;
import no.talrebex.bysykkel.ui.profile.base.AtmCardFragment;
import no.talrebex.bysykkel.ui.station.list.StationListFragment;
import no.talrebex.bysykkel.vehiclelist.VehicleListFragment;

/**
 * Base of the fragment component: the entry points aggregated in {@link BaseScreenComponent}. The
 * component implements the fragments that have members as inject&lt;Fragment&gt;, so the entry
 * points of those fragments forward to them.
 */
public abstract class AppFragmentComponent extends BaseScreenComponent {
  public abstract void injectAtmCardFragment(AtmCardFragment fragment);

  public abstract void injectLocationConsentFragment(LocationConsentFragment fragment);

  public abstract void injectMessagesFragment(MessagesFragment fragment);

  public abstract void injectOnboardingProfileFragment(OnboardingProfileFragment fragment);

  public abstract void injectPhoneNumberFragment(PhoneNumberFragment fragment);

  public abstract void injectPhoneOnboardingFragment(OnboardingFragment fragment);

  public abstract void injectPhoneVerificationFragment(OneTimeCodeFragment fragment);

  public abstract void injectProductFragment(ProductFragment fragment);

  public abstract void injectProductsOnboardingFragment(ProductsOnboardingFragment fragment);

  public abstract void injectProfileFragment(ProfileFragment fragment);

  public abstract void injectProfileSettingsFragment(ProfileFragment2 fragment);

  public abstract void injectRedeemCodeFragment(RedeemCodeFragment fragment);

  public abstract void injectStationDetailsFragment(StationDetailsFragment fragment);

  public abstract void injectStationListFragment(StationListFragment fragment);

  public abstract void injectStationsMapFragment(StationsMapFragment fragment);

  public abstract void injectTripSummaryFragment(TripSummaryFragment fragment);

  public abstract void injectVehicleListFragment(VehicleListFragment fragment);

  @Override
  public void injectProfileBaseFragment(AtmCardFragment fragment) {
    injectAtmCardFragment(fragment);
  }

  @Override
  public void inject(LocationConsentFragment locationConsentFragment) {
    injectLocationConsentFragment(locationConsentFragment);
  }

  @Override
  public void inject(MessagesFragment fragment) {
    injectMessagesFragment(fragment);
  }

  @Override
  public void inject(OnboardingProfileFragment fragment) {
    injectOnboardingProfileFragment(fragment);
  }

  @Override
  public void inject(PhoneNumberFragment fragment) {
    injectPhoneNumberFragment(fragment);
  }

  @Override
  public void inject(OnboardingFragment fragment) {
    injectPhoneOnboardingFragment(fragment);
  }

  @Override
  public void inject(OneTimeCodeFragment fragment) {
    injectPhoneVerificationFragment(fragment);
  }

  @Override
  public void inject(ProductsOnboardingFragment fragment) {
    injectProductsOnboardingFragment(fragment);
  }

  @Override
  public void inject(ProfileFragment fragment) {
    injectProfileFragment(fragment);
  }

  @Override
  public void inject(ProfileFragment2 fragment) {
    injectProfileSettingsFragment(fragment);
  }

  @Override
  public void inject(RedeemCodeFragment fragment) {
    injectRedeemCodeFragment(fragment);
  }

  @Override
  public void inject(StationDetailsFragment fragment) {
    injectStationDetailsFragment(fragment);
  }

  @Override
  public void inject(StationListFragment fragment) {
    injectStationListFragment(fragment);
  }

  @Override
  public void inject(StationsMapFragment fragment) {
    injectStationsMapFragment(fragment);
  }

  @Override
  public void inject(VehicleListFragment fragment) {
    injectVehicleListFragment(fragment);
  }
}
