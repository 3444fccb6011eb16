package no.talrebex.bysykkel;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;

import no.talrebex.bysykkel.feature.help.HelpFragmentInjector;
import no.talrebex.bysykkel.feature.home.HomeFragmentInjector;
import no.talrebex.bysykkel.feature.login.onboarding.LoginOnboardingFragmentInjector;
import no.talrebex.bysykkel.feature.login.onetime.OneTimeCodeFragmentInjector;
import no.talrebex.bysykkel.feature.login.phone.PhoneLoginFragmentInjector;
import no.talrebex.bysykkel.feature.map.marker.MapMarkerFragmentInjector;
import no.talrebex.bysykkel.feature.messages.MessagesFragmentInjector;
import no.talrebex.bysykkel.feature.station.details.StationDetailsFragmentInjector;
import no.talrebex.bysykkel.feature.vehiclelist.VehicleListFragmentInjector;
import no.talrebex.bysykkel.ui.location.LocationConsentFragmentInjector;
import no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedFragmentInjector;
import no.talrebex.bysykkel.ui.onboarding.products.ProductsFragmentInjector;
import no.talrebex.bysykkel.ui.onboarding.profile.OnboardingProfileFragmentInjector;
import no.talrebex.bysykkel.ui.onboarding.redeem.RedeemCodeFragmentInjector;
import no.talrebex.bysykkel.ui.onboarding.redeem.RedeemFragmentInjector;
import no.talrebex.bysykkel.ui.onboarding.summary.OnboardingSummaryFragmentInjector;
import no.talrebex.bysykkel.ui.payment.PaymentFragmentInjector;
import no.talrebex.bysykkel.ui.profile.ProfileFragmentInjector;
import no.talrebex.bysykkel.ui.profile.ProfileSheetInjector;
import no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationFragmentInjector;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditComponent;
import no.talrebex.bysykkel.ui.profile.base.ProfileBaseComponent;
import no.talrebex.bysykkel.ui.profile.payments.InvoicesComponent;
import no.talrebex.bysykkel.ui.profile.payments.OrdersInfoComponent;
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageComponent;
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageConfirmComponent;
import no.talrebex.bysykkel.ui.station.list.StationsListFragmentInjector;
import no.talrebex.bysykkel.ui.station.list.StationsListSheetInjector;
import no.talrebex.bysykkel.ui.trip.TripFragmentInjector;
import no.talrebex.bysykkel.ui.trip.TripInjector;
import no.talrebex.bysykkel.ui.trip.IllustrationInjector;
import no.talrebex.bysykkel.ui.trip.TripSummaryInjector;
import no.talrebex.bysykkel.ui.trip.TripStartingInjector;
import no.talrebex.bysykkel.ui.trip.TripSummaryInjector2;
import no.talrebex.bysykkel.ui.trip.TripVirtualDockInjector;
import no.talrebex.bysykkel.ui.trip.TripComponent;

/**
 * Aggregates the entry-point interfaces of one generated component.
 */
public abstract class BaseScreenComponent
    implements FragmentComponent,
        DefaultViewModelFactories.FragmentEntryPoint,
        dagger.hilt.internal.GeneratedComponent,
        PhoneLoginFragmentInjector,
        OneTimeCodeFragmentInjector,
        LoginOnboardingFragmentInjector,
        VehicleListFragmentInjector,
        MessagesFragmentInjector,
        LocationConsentFragmentInjector,
        BeforeYouProceedFragmentInjector,
        ProductsFragmentInjector,
        OnboardingProfileFragmentInjector,
        RedeemFragmentInjector,
        RedeemCodeFragmentInjector,
        OnboardingSummaryFragmentInjector,
        PaymentFragmentInjector,
        ProfileFragmentInjector,
        ProfileSheetInjector,
        AccountDeactivationFragmentInjector,
        ProfileEditComponent,
        ProfileBaseComponent,
        InvoicesComponent,
        OrdersInfoComponent,
        ReportDamageComponent,
        ReportDamageConfirmComponent,
        HomeFragmentInjector,
        StationDetailsFragmentInjector,
        StationsListSheetInjector,
        StationsListFragmentInjector,
        MapMarkerFragmentInjector,
        TripFragmentInjector,
        TripInjector,
        IllustrationInjector,
        TripSummaryInjector,
        TripStartingInjector,
        TripSummaryInjector2,
        TripVirtualDockInjector,
        TripComponent,
        HelpFragmentInjector{}
