/*
 * Builds and wires the app's object graph as a tree of nested components. This root component
 * lazily creates the app-wide objects: the HTTP client, Retrofit, the Apollo client, analytics,
 * stores, preferences and the Intercom push client. Builders attach service, activity-retained,
 * activity, fragment and view model components to it, and each of those keeps references to its
 * parents instead of copying values. Most bindings are javax.inject.Provider fields wrapped in
 * DoubleCheck, where a switching provider with an integer id picks the factory method that the
 * first get() runs. Member-injection methods take an Android object and set its fields through
 * static injector helpers, reaching up to parent components for shared objects. The only way in is
 * builder(), then applicationContextModule(...), then build().
 */
package no.talrebex.bysykkel;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.firebase.analytics.FirebaseAnalytics;

import okhttp3.OkHttpClient;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;
import java.util.Set;

import no.talrebex.bysykkel.analytics.Analytics;
import no.talrebex.bysykkel.analytics.AnalyticsImpl;
import no.talrebex.bysykkel.api.ConfigurationApiService;
import no.talrebex.bysykkel.api.RequestHeadersInterceptor;
import no.talrebex.bysykkel.di.AnalyticsProvider;
import no.talrebex.bysykkel.di.ApolloClientProvider;
import no.talrebex.bysykkel.di.ConfigurationApiProvider;
import no.talrebex.bysykkel.di.FirebaseAnalyticsProvider;
import no.talrebex.bysykkel.di.IntercomPushClientProvider;
import no.talrebex.bysykkel.di.NetworkModule;
import no.talrebex.bysykkel.di.OkHttpClientProvider;
import no.talrebex.bysykkel.di.PreferencesProvider;
import no.talrebex.bysykkel.di.RetrofitProvider;
import no.talrebex.bysykkel.di.SharedPreferencesProvider;
import no.talrebex.bysykkel.map.marker.StationsMapFragment;
import no.talrebex.bysykkel.feature.map.stations.StationsMapFragmentMembersInjector;
import no.talrebex.bysykkel.map.marker.StationsMapPresenter;
import no.talrebex.bysykkel.feature.messages.MessagesFragment;
import no.talrebex.bysykkel.feature.messages.MessagesFragmentMembersInjector;
import no.talrebex.bysykkel.login.phone.mvp.PhoneNumberFragment;
import no.talrebex.bysykkel.feature.phone.number.PhoneNumberFragmentMembersInjector;
import no.talrebex.bysykkel.login.phone.mvp.PhoneNumberPresenter;
import no.talrebex.bysykkel.onboarding.OnboardingFragment;
import no.talrebex.bysykkel.feature.phone.onboarding.PhoneOnboardingFragmentMembersInjector;
import no.talrebex.bysykkel.onboarding.OnboardingPresenter;
import no.talrebex.bysykkel.login.onetime.ui.OneTimeCodeFragment;
import no.talrebex.bysykkel.feature.phone.verification.PhoneVerificationFragmentMembersInjector;
import no.talrebex.bysykkel.login.onetime.ui.PhoneVerificationPresenter;
import no.talrebex.bysykkel.stationdetails.StationDetailsFragment;
import no.talrebex.bysykkel.feature.station.details.StationDetailsFragmentMembersInjector;
import no.talrebex.bysykkel.stationdetails.StationDetailsPresenter;
import no.talrebex.bysykkel.feature.tripsummary.TripSummaryFragment;
import no.talrebex.bysykkel.feature.tripsummary.TripSummaryFragmentMembersInjector;
import no.talrebex.bysykkel.feature.tripsummary.TripSummaryPresenter;
import no.talrebex.bysykkel.vehiclelist.VehicleListFragment;
import no.talrebex.bysykkel.feature.vehiclelist.VehicleListFragmentMembersInjector;
import no.talrebex.bysykkel.vehiclelist.VehicleListPresenter;
import no.talrebex.bysykkel.api2.GraphQlApiClient;
import no.talrebex.bysykkel.network.service.TripRepository;
import no.talrebex.bysykkel.pricing.AuthErrorHandler;
import no.talrebex.bysykkel.pricing.StationStore;
import no.talrebex.bysykkel.pricing.UserLocationState;
import no.talrebex.bysykkel.ui.error.ErrorActivity;
import no.talrebex.bysykkel.ui.error.ErrorActivityMembersInjector;
import no.talrebex.bysykkel.ui.location.DefaultConsentPresenter;
import no.talrebex.bysykkel.ui.location.LocationConsentActivity;
import no.talrebex.bysykkel.ui.location.LocationConsentFragment;
import no.talrebex.bysykkel.ui.location.LocationConsentFragmentMembersInjector;
import no.talrebex.bysykkel.ui.main.MainActivity;
import no.talrebex.bysykkel.ui.main.MainActivityMembersInjector;
import no.talrebex.bysykkel.ui.main.MainPresenterImpl;
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity;
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel;
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModelKeyProvider;
import no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedFragment;
import no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedViewModel;
import no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedViewModelKeyProvider;
import no.talrebex.bysykkel.ui.onboarding.product.ProductFragment;
import no.talrebex.bysykkel.ui.onboarding.product.ProductFragmentMembersInjector;
import no.talrebex.bysykkel.ui.onboarding.product.ProductPresenter;
import no.talrebex.bysykkel.ui.onboarding.products.ProductsOnboardingFragment;
import no.talrebex.bysykkel.ui.onboarding.products.ProductsOnboardingFragmentMembersInjector;
import no.talrebex.bysykkel.ui.onboarding.products.ProductsOnboardingPresenter;
import no.talrebex.bysykkel.ui.onboarding.profile.OnboardingProfileFragment;
import no.talrebex.bysykkel.ui.onboarding.profile.OnboardingProfileFragmentMembersInjector;
import no.talrebex.bysykkel.ui.onboarding.profile.ProfileInputPresenter;
import no.talrebex.bysykkel.ui.onboarding.redeem.RedeemCodeFragment;
import no.talrebex.bysykkel.ui.onboarding.redeem.RedeemCodeFragmentMembersInjector;
import no.talrebex.bysykkel.ui.onboarding.redeem.RedeemCodePresenter;
import no.talrebex.bysykkel.ui.payment.PaymentWebFragment;
import no.talrebex.bysykkel.ui.payment.PaymentWebViewModel;
import no.talrebex.bysykkel.ui.payment.PaymentWebViewModelKeyProvider;
import no.talrebex.bysykkel.ui.profile.ProfileActivity;
import no.talrebex.bysykkel.ui.profile.ProfileActivityFieldInjector;
import no.talrebex.bysykkel.ui.profile.ProfileFragment;
import no.talrebex.bysykkel.ui.profile.ProfileFragmentFieldInjector;
import no.talrebex.bysykkel.ui.profile.ProfilePresenter;
import no.talrebex.bysykkel.ui.profile.ProfileSheetFragment;
import no.talrebex.bysykkel.ui.profile.ProfileSheetFieldInjector;
import no.talrebex.bysykkel.ui.profile.ProfileSettingsPresenter;
import no.talrebex.bysykkel.ui.profile.base.AtmCardFragment;
import no.talrebex.bysykkel.ui.profile.base.ProfileBaseFragmentBinder;
import no.talrebex.bysykkel.ui.profile.card.AtmCardPresenter;
import no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationFragment;
import no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModel;
import no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModelKeyProvider;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditFragment;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModelKey;
import no.talrebex.bysykkel.ui.profile.payments.InvoicesFragment;
import no.talrebex.bysykkel.ui.profile.payments.InvoicesViewModel;
import no.talrebex.bysykkel.ui.profile.payments.InvoicesViewModelKey;
import no.talrebex.bysykkel.ui.profile.payments.OrdersInfoFragment;
import no.talrebex.bysykkel.ui.profile.payments.OrdersInfoViewModel;
import no.talrebex.bysykkel.ui.profile.payments.OrdersInfoViewModelKey;
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageFragment;
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel;
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModelKey;
import no.talrebex.bysykkel.ui.station.list.StationListFragment;
import no.talrebex.bysykkel.ui.station.list.StationListPresenter;
import no.talrebex.bysykkel.ui.station.list.StationsListMembersInjector;
import no.talrebex.bysykkel.ui.station.list.StationsListViewModel;
import no.talrebex.bysykkel.ui.station.list.StationsListViewModelKeyProvider;
import no.talrebex.bysykkel.ui.trip.TripStateIllustrationViewModel;
import no.talrebex.bysykkel.ui.trip.TripStateIllustrationViewModelNameProvider;
import no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockActionViewModel;
import no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockActionViewModelKeyProvider;
import no.talrebex.bysykkel.ui.trip.TripStateStartingFragment;
import no.talrebex.bysykkel.ui.trip.TripStateStartingViewModel;
import no.talrebex.bysykkel.ui.trip.TripStateStartingViewModelKeyProvider;
import no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModel;
import no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModelNameProvider;
import no.talrebex.bysykkel.ui.trip.TripStateVirtualDockActionViewModel;
import no.talrebex.bysykkel.ui.trip.TripStateVirtualDockActionViewModelNameProvider;
import no.talrebex.bysykkel.ui.trip.TripViewModel;
import no.talrebex.bysykkel.ui.trip.TripViewModelNameProvider;

import retrofit2.Retrofit;

/**
 * Holds the app-level objects in the provider fields below. The constructor is private, so
 * instances come only from AppComponentBuilder. Every child component calls back into this
 * instance, so all of them see the same cached objects.
 */
public final class AppComponent extends AppSingletonComponent {
  /**
   * Supplies the application Context used by OkHttp, SharedPreferences, FirebaseAnalytics and
   * ResourceProvider. It also supplies the Application handed to the view model factory.
   */
  private final dagger.hilt.android.internal.modules.ApplicationContextModule appContextModule;

  /**
   * Passed to the provider functions for the configuration API, OkHttp, Retrofit, Apollo and the
   * Intercom push client.
   */
  private final NetworkModule applicationModule;

  /**
   * Read only by providePreferences.
   */
  private final PreferencesProvider preferencesModule;

  /**
   * A FirebaseAnalyticsProvider instance, passed only to AnalyticsProvider.provideAnalytics.
   */
  private final FirebaseAnalyticsProvider networkModule;

  /**
   * Self reference handed to every switching provider and child builder. It is assigned at
   * declaration, so it is already set when the constructor body calls initialize.
   */
  private final AppComponent appComponent = this;

  /**
   * Cached RequestHeadersInterceptor (switching id 3). It is read only while the OkHttpClient is
   * built.
   */
  private javax.inject.Provider<RequestHeadersInterceptor> storageProvider;

  /**
   * Cached OkHttpClient (id 2). Both Retrofit and the Apollo client are built on it, so both send
   * requests through the same client and header interceptor.
   */
  private javax.inject.Provider<OkHttpClient> retrofitProvider;

  /**
   * Cached Retrofit (id 1), read only by createRepository.
   */
  private javax.inject.Provider<Retrofit> apiClientProvider;

  /**
   * Cached ConfigurationApiService (id 0). Every new TripRepository takes this same instance.
   */
  private javax.inject.Provider<ConfigurationApiService> repositoryProvider;

  /**
   * Cached ApolloClient (id 4), shared by every GraphQlApiClient.
   */
  private javax.inject.Provider<com.apollographql.apollo.ApolloClient> tripRepositoryProvider;

  /**
   * Cached FirebaseAnalytics (id 6), which AnalyticsImpl wraps.
   */
  private javax.inject.Provider<FirebaseAnalytics> analyticsProvider;

  /**
   * Plain switching provider for id 5, not cached: each direct get() would build a new
   * AnalyticsImpl. In the code shown it is read only through the DoubleCheck wrapper below.
   */
  private javax.inject.Provider<AnalyticsImpl> userRepositoryProvider;

  /**
   * The Analytics instance handed to activities, fragments, presenters, view models and the
   * messaging service. It caches the result of the id 5 provider, so one AnalyticsImpl exists per
   * AppComponent.
   */
  private javax.inject.Provider<Analytics> userStoreProvider;

  /**
   * Cached StationStore (id 7). Every presenter and view model that takes a StationStore receives
   * this same instance.
   */
  private javax.inject.Provider<StationStore> stationRepositoryProvider;

  /**
   * Cached AuthErrorHandler (id 8), shared the same way.
   */
  private javax.inject.Provider<AuthErrorHandler> settingsProvider;

  /**
   * Cached SharedPreferences (id 9), built from the preferences module and the application
   * context.
   */
  private javax.inject.Provider<SharedPreferences> preferencesProvider;

  /**
   * Cached IntercomPushClient (id 10), shared by MainPresenterImpl and the messaging service.
   */
  private javax.inject.Provider<IntercomPushClient> intercomClientProvider;

  /**
   * Cached UserLocationState (id 11).
   */
  private javax.inject.Provider<UserLocationState> networkInterceptorProvider;

  /**
   * Cached ResourceProvider (id 12), built over the application context.
   */
  private javax.inject.Provider<ResourceProvider> sessionStoreProvider;

  /**
   * Stores the four modules before calling initialize. Providers read these fields only when get()
   * first runs, so they must already be set by then. Nothing is built in the constructor itself.
   */
  private AppComponent(dagger.hilt.android.internal.modules.ApplicationContextModule appContextModule,
      PreferencesProvider preferencesModule,
      FirebaseAnalyticsProvider networkModule,
      NetworkModule applicationModule) {

    this.applicationModule = applicationModule;
    this.appContextModule = appContextModule;
    this.networkModule = networkModule;
    this.preferencesModule = preferencesModule;
    initialize(appContextModule, preferencesModule, networkModule, applicationModule);

  }

  /**
   * Factory for id 0. Calling apiClientProvider.get() builds or reuses the Retrofit, which pulls
   * the OkHttpClient, which pulls the header interceptor. The first call therefore creates the
   * whole chain 3 → 2 → 1 → 0, and later calls reuse it.
   */
  private ConfigurationApiService createRepository() {
    return ConfigurationApiProvider.provideConfigurationApi(applicationModule, apiClientProvider.get());
  }

  /**
   * Factory for id 6. It passes the application context to AnalyticsProvider together with the
   * FirebaseAnalyticsProvider module.
   */
  private FirebaseAnalytics provideAnalytics() {
    return AnalyticsProvider.provideAnalytics(networkModule, dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
  }

  /**
   * Only creates providers; no get() runs here. Line order matters only where one line reads
   * another field. userRepositoryProvider must be assigned before the line that wraps it, or
   * DoubleCheck would receive a null delegate. The raw cast lets the AnalyticsImpl provider serve
   * as the Provider<Analytics>, which is what the unchecked suppression is for.
   */
  @SuppressWarnings("unchecked")
  private void initialize(dagger.hilt.android.internal.modules.ApplicationContextModule appContextModule,
      PreferencesProvider preferencesModule,
      FirebaseAnalyticsProvider networkModule,
      NetworkModule applicationModule) {

    // Each id must match a case in SwitchingProvider.get. A wrong id makes get() return another
    // type, and because the cast to T is unchecked, the error shows up only as a
    // ClassCastException where the caller uses the value.
    this.storageProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<RequestHeadersInterceptor>(appComponent, 3));
    this.retrofitProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(appComponent, 2));
    this.apiClientProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<Retrofit>(appComponent, 1));
    this.repositoryProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<ConfigurationApiService>(appComponent, 0));
    this.tripRepositoryProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<com.apollographql.apollo.ApolloClient>(appComponent, 4));
    this.analyticsProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<FirebaseAnalytics>(appComponent, 6));
    // Left uncached on purpose, since the next line adds the caching layer.
    this.userRepositoryProvider = new SwitchingProvider<>(appComponent, 5);
    this.userStoreProvider = dagger.internal.DoubleCheck.provider((javax.inject.Provider) userRepositoryProvider);
    this.stationRepositoryProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<StationStore>(appComponent, 7));
    this.settingsProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<AuthErrorHandler>(appComponent, 8));
    this.preferencesProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<SharedPreferences>(appComponent, 9));
    this.intercomClientProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<IntercomPushClient>(appComponent, 10));
    this.networkInterceptorProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<UserLocationState>(appComponent, 11));
    this.sessionStoreProvider = dagger.internal.DoubleCheck.provider(new SwitchingProvider<ResourceProvider>(appComponent, 12));
  }

  /**
   * createSettings and createNetworkInterceptor each build their own TripRepository. The
   * SyncCoordinator and the App's repository field therefore hold two distinct TripRepository
   * objects, which share the ConfigurationApiService, ApolloClient and Analytics singletons.
   * Preferences come from the cached provider.
   */
  private App injectApp2(App app) {
    AppFieldInjector.injectAppState(app, createSettings());
    AppFieldInjector.injectRepository(app, createNetworkInterceptor());
    AppFieldInjector.injectPreferences(app, preferencesProvider.get());
    return app;
  }

  /**
   * Factory for id 2. It builds the OkHttpClient from the network module and the application
   * context, adding the cached RequestHeadersInterceptor.
   */
  private OkHttpClient provideAuthInterceptor() {
    return OkHttpClientProvider.provideOkHttpClient(applicationModule, dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule), storageProvider.get());
  }

  /**
   * Factory for id 12. It builds a ResourceProvider over the application context.
   */
  private ResourceProvider createSessionStore() {
    return new ResourceProvider(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
  }

  /**
   * Factory for id 1. Reading retrofitProvider first builds the shared OkHttpClient if no one has
   * asked for it yet.
   */
  private Retrofit provideRetrofit() {
    return RetrofitProvider.provideRetrofit(applicationModule, retrofitProvider.get());
  }

  /**
   * Factory for id 9. It builds SharedPreferences from the preferences module and the application
   * context.
   */
  private SharedPreferences providePreferences() {
    return SharedPreferencesProvider.provideSharedPreferences(preferencesModule, dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory.provideContext(appContextModule));
  }

  /**
   * Not cached: each call builds a new SyncCoordinator with a new TripRepository and the shared
   * StationStore and AuthErrorHandler. In the code shown only injectApp2 calls it.
   */
  private SyncCoordinator createSettings() {
    return new SyncCoordinator(createNetworkInterceptor(), stationRepositoryProvider.get(), settingsProvider.get());
  }

  /**
   * Factory for id 5. It wraps the cached FirebaseAnalytics, so even uncached AnalyticsImpl
   * objects would share it.
   */
  private AnalyticsImpl createUserRepository() {
    return new AnalyticsImpl(analyticsProvider.get());
  }

  /**
   * Builds a new GraphQlApiClient on each call over the cached ApolloClient and Analytics. Only
   * createNetworkInterceptor calls it.
   */
  private GraphQlApiClient createStationRepository() {
    return new GraphQlApiClient(tripRepositoryProvider.get(), userStoreProvider.get());
  }

  /**
   * Factory for id 4. The Apollo client is built on the same OkHttpClient that Retrofit uses.
   */
  private com.apollographql.apollo.ApolloClient provideTripRepository() {
    return ApolloClientProvider.provideApolloClient(applicationModule, retrofitProvider.get());
  }

  /**
   * Sole way to obtain an AppComponent, because the constructor is private.
   */
  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Builds a fresh TripRepository on every call; nothing caches it. For example, injecting the App
   * alone builds two, and each TripViewModel, fragment presenter or service adds another. Each has
   * its own GraphQlApiClient but the same ConfigurationApiService and ApolloClient. Any state a
   * TripRepository keeps in its own fields is not seen by other callers.
   */
  private TripRepository createNetworkInterceptor() {
    return new TripRepository(repositoryProvider.get(), createStationRepository());
  }

  /**
   * Returns a new builder on each call, bound to this component. service(...) must be called
   * before build().
   */
  @Override
  public dagger.hilt.android.internal.builders.ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceComponentBuilder(appComponent);
  }

  /**
   * Each builder built here creates a new ActivityRetainedComponent with its own cached lifecycle
   * object and MainPresenterImpl.
   */
  @Override
  public dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedComponentBuilder(appComponent);
  }

  /**
   * Entry point for the Application object. It sets the SyncCoordinator, the repository and the
   * preferences.
   */
  @Override
  public void inject(App app) {
    injectApp2(app);
  }

  /**
   * One class serves all thirteen app-level bindings, and the id picks the factory. It holds only
   * the component and the id, so nothing is built until get() runs. The DoubleCheck wrappers in
   * initialize make most of these factories run at most once.
   */
  private static final class SwitchingProvider<T> implements javax.inject.Provider<T> {
    private final AppComponent appComponent;

    private final int id;

    SwitchingProvider(AppComponent appComponent, int id) {
      this.appComponent = appComponent;
      this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
      // Ids 3, 7, 8 and 11 call no-argument constructors. The others go through factory methods
      // above, which may call get() on further providers, so one request can build a chain of
      // objects. An id with no case throws AssertionError carrying that id.
      switch (id) {
        case 0:
          return (T) appComponent.createRepository();

        case 1:
          return (T) appComponent.provideRetrofit();

        case 2:
          return (T) appComponent.provideAuthInterceptor();

        case 3:
          return (T) new RequestHeadersInterceptor();

        case 4:
          return (T) appComponent.provideTripRepository();

        case 5:
          return (T) appComponent.createUserRepository();

        case 6:
          return (T) appComponent.provideAnalytics();

        case 7:
          return (T) new StationStore();

        case 8:
          return (T) new AuthErrorHandler();

        case 9:
          return (T) appComponent.providePreferences();

        case 10:
          return (T) IntercomPushClientProvider.provideIntercomPushClient(appComponent.applicationModule);

        case 11:
          return (T) new UserLocationState();

        case 12:
          return (T) appComponent.createSessionStore();

        default: throw new AssertionError(id);
      }
    }
  }

  /**
   * Only the context module has a setter. The other three modules are always null when build()
   * runs, so build() always creates them with their no-argument constructors.
   */
  public static final class AppComponentBuilder {
    private dagger.hilt.android.internal.modules.ApplicationContextModule appContextModule;

    private PreferencesProvider preferencesModule;

    private FirebaseAnalyticsProvider networkModule;

    private NetworkModule applicationModule;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder applicationContextModule(dagger.hilt.android.internal.modules.ApplicationContextModule appContextModule) {
      // A null argument is rejected here, so the error surfaces at the call site rather than on
      // first use of the context.
      this.appContextModule = dagger.internal.Preconditions.checkNotNull(appContextModule);
      return this;
    }

    /**
     * Throws if applicationContextModule was never called. Each build() returns a new AppComponent
     * with its own providers, so singletons cached in one component are never shared with another.
     */
    public AppSingletonComponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(appContextModule, dagger.hilt.android.internal.modules.ApplicationContextModule.class);
      if (preferencesModule == null) {
        this.preferencesModule = new PreferencesProvider();
      }
      if (networkModule == null) {
        this.networkModule = new FirebaseAnalyticsProvider();
      }
      if (applicationModule == null) {
        this.applicationModule = new NetworkModule();
      }
      return new AppComponent(appContextModule, preferencesModule, networkModule, applicationModule);
    }
  }

  /**
   * Needs no inputs. Every build() creates a new ActivityRetainedComponent and so a new
   * MainPresenterImpl scope.
   */
  private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    private final AppComponent appComponent;

    private ActivityRetainedComponentBuilder(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppActivityRetainedComponent build() {
      return new ActivityRetainedComponent(appComponent);
    }
  }

  /**
   * Builder for one activity's component. It carries the retained component, so every activity
   * built through it reads that component's MainPresenterImpl.
   */
  private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    private final AppComponent appComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    private Activity activity;

    private ActivityComponentBuilder(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityComponentBuilder activity(Activity activity) {
      this.activity = dagger.internal.Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public AppActivityComponent build() {
      // build() throws if activity(...) was never called.
      dagger.internal.Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityComponentImpl(appComponent, activityRetainedComponent, activity);
    }
  }

  /**
   * Chains all three parents into the fragment component so that fragments can reach app, retained
   * and activity bindings. fragment(...) is required before build().
   */
  private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    private final AppComponent appComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    private final ActivityComponentImpl activityComponentImpl;

    private Fragment fragment;

    private FragmentComponentBuilder(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent,
        ActivityComponentImpl activityComponentImpl) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponentImpl = activityComponentImpl;
    }

    @Override
    public AppFragmentComponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentComponentImpl(appComponent, activityRetainedComponent, activityComponentImpl, fragment);
    }

    @Override
    public FragmentComponentBuilder fragment(Fragment fragment) {
      this.fragment = dagger.internal.Preconditions.checkNotNull(fragment);
      return this;
    }
  }

  /**
   * Builder used by the view model factory. The SavedStateHandle is required, so each
   * ViewModelComponent is tied to exactly one handle.
   */
  private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    private final AppComponent appComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    private SavedStateHandle savedStateHandle;

    private ViewModelComponentBuilder(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public AppViewModelComponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelComponent(appComponent, activityRetainedComponent, savedStateHandle);
    }

    @Override
    public ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
      this.savedStateHandle = dagger.internal.Preconditions.checkNotNull(savedStateHandle);
      return this;
    }
  }

  /**
   * Builder for services. service(...) must be called before build(), which otherwise throws.
   */
  private static final class ServiceComponentBuilder implements dagger.hilt.android.internal.builders.ServiceComponentBuilder {
    private final AppComponent appComponent;

    private Service service;

    private ServiceComponentBuilder(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppServiceComponent build() {
      dagger.internal.Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceComponentImpl(appComponent, service);
    }

    @Override
    public ServiceComponentBuilder service(Service service) {
      this.service = dagger.internal.Preconditions.checkNotNull(service);
      return this;
    }
  }

  /**
   * Injects the two services from the app-level providers. It has no provider fields of its own,
   * so each service gets its own TripRepository.
   */
  private static final class ServiceComponentImpl extends AppServiceComponent {
    private final AppComponent appComponent;

    private ServiceComponentImpl(AppComponent appComponent, Service serviceParam) {
      this.appComponent = appComponent;
    }

    private TripForegroundService injectTripForegroundService2(TripForegroundService instance) {
      TripForegroundServiceFieldInjector.injectTripRepository(instance, appComponent.createNetworkInterceptor());
      return instance;
    }

    /**
     * Besides its own TripRepository, the messaging service receives the shared IntercomPushClient
     * and Analytics instances. These are the same objects MainPresenterImpl and the activities
     * get.
     */
    private BikeSharingFirebaseMessagingService injectBikeSharingFirebaseMessagingService2(
        BikeSharingFirebaseMessagingService instance) {
      FirebaseMessagingServiceFieldInjector.injectRepository(instance, appComponent.createNetworkInterceptor());
      FirebaseMessagingServiceFieldInjector.injectIntercomClient(instance, appComponent.intercomClientProvider.get());
      FirebaseMessagingServiceFieldInjector.injectTracker(instance, appComponent.userStoreProvider.get());
      return instance;
    }

    @Override
    public void inject(TripForegroundService service) {
      injectTripForegroundService2(service);
    }

    @Override
    public void inject(BikeSharingFirebaseMessagingService service) {
      injectBikeSharingFirebaseMessagingService2(service);
    }
  }

  /**
   * Holds the objects scoped to one retained activity: its lifecycle object and a single
   * MainPresenterImpl. Every ActivityComponentImpl made through activityComponentBuilder() points
   * back here, so MainActivity instances injected under this component share one presenter.
   */
  private static final class ActivityRetainedComponent extends AppActivityRetainedComponent {
    private final AppComponent appComponent;

    private final ActivityRetainedComponent activityRetainedComponent = this;

    /**
     * Typed as Object; getActivityRetainedLifecycle casts the value on the way out.
     */
    private javax.inject.Provider<Object> lifecycleProvider;

    private javax.inject.Provider<MainPresenterImpl> mainPresenterProvider;

    private ActivityRetainedComponent(AppComponent appComponent) {
      this.appComponent = appComponent;

      initialize();

    }

    /**
     * Builds the MainPresenterImpl with a new TripRepository plus the shared AuthErrorHandler,
     * SharedPreferences and IntercomPushClient. It is reached only through mainPresenterProvider,
     * so it runs once per retained component.
     */
    private MainPresenterImpl createMainViewModelHolder() {
      return new MainPresenterImpl(appComponent.createNetworkInterceptor(), appComponent.settingsProvider.get(), appComponent.preferencesProvider.get(), appComponent.intercomClientProvider.get());
    }

    /**
     * Id 0 is the lifecycle and id 1 the main presenter, and these must match
     * ActivityRetainedSwitchingProvider.get. Both are cached with DoubleCheck.
     */
    private void initialize() {
      this.lifecycleProvider = dagger.internal.DoubleCheck.provider(new ActivityRetainedSwitchingProvider<Object>(appComponent, activityRetainedComponent, 0));
      this.mainPresenterProvider = dagger.internal.DoubleCheck.provider(new ActivityRetainedSwitchingProvider<MainPresenterImpl>(appComponent, activityRetainedComponent, 1));
    }

    /**
     * The cast holds because case 0 of the switching provider returns the lifecycle instance from
     * ActivityRetainedComponentManager_Lifecycle_Factory.newInstance(). The first call creates it
     * and later calls reuse it.
     */
    @Override
    public dagger.hilt.android.ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return ((dagger.hilt.android.ActivityRetainedLifecycle) lifecycleProvider.get());
    }

    /**
     * Returns a new builder on each call, tied to this retained component.
     */
    @Override
    public dagger.hilt.android.internal.builders.ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityComponentBuilder(appComponent, activityRetainedComponent);
    }

    private static final class ActivityRetainedSwitchingProvider<T> implements javax.inject.Provider<T> {
      private final AppComponent appComponent;

      private final ActivityRetainedComponent activityRetainedComponent;

      private final int id;

      ActivityRetainedSwitchingProvider(AppComponent appComponent,
          ActivityRetainedComponent activityRetainedComponent, int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // Only ids 0 and 1 exist; anything else throws AssertionError with the id.
        switch (id) {
          case 0:
          return (T) dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

          case 1:
          return (T) activityRetainedComponent.createMainViewModelHolder();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * One component per view model request, holding that request's SavedStateHandle. None of its
   * providers are wrapped in DoubleCheck, so every get() constructs a new view model. Keeping the
   * instance alive afterwards is left to the ViewModel store that asked for it.
   */
  private static final class ViewModelComponent extends AppViewModelComponent {
    private final AppComponent appComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    /**
     * Read only by createOnboardingViewModel; no other view model here receives the handle.
     */
    private final SavedStateHandle savedStateHandle;

    private final ViewModelComponent viewModelComponent = this;

    private javax.inject.Provider<AccountDeactivationViewModel> accountDeactivationViewModelProvider;

    private javax.inject.Provider<BeforeYouProceedViewModel> beforeYouProceedViewModelProvider;

    private javax.inject.Provider<InvoicesViewModel> invoicesViewModelProvider;

    private javax.inject.Provider<OnboardingViewModel> onboardingViewModelProvider;

    private javax.inject.Provider<OrdersInfoViewModel> ordersInfoViewModelProvider;

    private javax.inject.Provider<PaymentWebViewModel> paymentWebViewModelProvider;

    private javax.inject.Provider<ProfileEditViewModel> profileEditViewModelProvider;

    private javax.inject.Provider<ReportDamageViewModel> reportDamageViewModelProvider;

    private javax.inject.Provider<StationsListViewModel> stationsListViewModelProvider;

    private javax.inject.Provider<TripStateIllustrationViewModel> tripStateIllustrationViewModelProvider;

    private javax.inject.Provider<TripStatePhysicalDockActionViewModel> tripStatePhysicalDockActionViewModelProvider;

    private javax.inject.Provider<TripStateStartingViewModel> tripStateStartingViewModelProvider;

    private javax.inject.Provider<TripStateSummaryViewModel> tripStateSummaryViewModelProvider;

    private javax.inject.Provider<TripStateVirtualDockActionViewModel> tripStateVirtualDockActionViewModelProvider;

    private javax.inject.Provider<TripViewModel> tripViewModelProvider;

    private ViewModelComponent(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent, SavedStateHandle savedStateHandleParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.savedStateHandle = savedStateHandleParam;

      initialize(savedStateHandleParam);

    }

    /**
     * Gets a fresh TripRepository plus the shared Analytics.
     */
    private AccountDeactivationViewModel createAccountDeactivationViewModel() {
      return new AccountDeactivationViewModel(appComponent.createNetworkInterceptor(), appComponent.userStoreProvider.get
      ());
    }

    /**
     * Like the account deactivation view model, but it also takes the shared ResourceProvider.
     */
    private BeforeYouProceedViewModel createBeforeYouProceedViewModel() {
      return new BeforeYouProceedViewModel(appComponent.createNetworkInterceptor(), appComponent.sessionStoreProvider.get
      (), appComponent.userStoreProvider.get());
    }

    /**
     * The invoices, orders info and profile edit view models each take only a fresh
     * TripRepository.
     */
    private InvoicesViewModel createInvoicesViewModel() {
      return new InvoicesViewModel(appComponent.createNetworkInterceptor());
    }

    /**
     * Takes no TripRepository. It gets Analytics, this component's SavedStateHandle and the shared
     * AuthErrorHandler.
     */
    private OnboardingViewModel createOnboardingViewModel() {
      return new OnboardingViewModel(appComponent.userStoreProvider.get(), this.savedStateHandle, appComponent.settingsProvider.get());
    }

    private OrdersInfoViewModel createOrdersInfoViewModel() {
      return new OrdersInfoViewModel(appComponent.createNetworkInterceptor());
    }

    private ProfileEditViewModel createProfileEditViewModel() {
      return new ProfileEditViewModel(appComponent.createNetworkInterceptor());
    }

    /**
     * Gets a fresh TripRepository with Analytics and AuthErrorHandler.
     */
    private ReportDamageViewModel createReportDamageViewModel() {
      return new ReportDamageViewModel(appComponent.createNetworkInterceptor(), appComponent.userStoreProvider.get(), appComponent.settingsProvider.get());
    }

    /**
     * Takes no TripRepository, only the shared StationStore and ResourceProvider. The three
     * trip-state view models built below with the same two arguments therefore share the same
     * StationStore as this one.
     */
    private StationsListViewModel createStationsListViewModel() {
      return new StationsListViewModel(appComponent.stationRepositoryProvider.get(), appComponent.sessionStoreProvider.get());
    }

    /**
     * Same two shared arguments as StationsListViewModel, so these view models see one
     * StationStore instance.
     */
    private TripStateVirtualDockActionViewModel createTripStateVirtualDockActionViewModel() {
      return new TripStateVirtualDockActionViewModel(appComponent.stationRepositoryProvider.get(), appComponent.sessionStoreProvider.get());
    }

    private TripStateStartingViewModel createTripStateStartingViewModel() {
      return new TripStateStartingViewModel(appComponent.stationRepositoryProvider.get(), appComponent.sessionStoreProvider.get());
    }

    private TripStatePhysicalDockActionViewModel createTripStatePhysicalDockActionViewModel() {
      return new TripStatePhysicalDockActionViewModel(appComponent.stationRepositoryProvider.get(), appComponent.sessionStoreProvider.get());
    }

    /**
     * Only trip-state view model that also gets a fresh TripRepository and the AuthErrorHandler.
     */
    private TripStateSummaryViewModel createTripStateSummaryViewModel() {
      return new TripStateSummaryViewModel(appComponent.createNetworkInterceptor(), appComponent.stationRepositoryProvider.get(), appComponent.sessionStoreProvider.get(), appComponent.settingsProvider.get());
    }

    /**
     * Widest constructor here. It takes a fresh TripRepository and six app singletons:
     * SharedPreferences, Analytics, UserLocationState, StationStore, AuthErrorHandler and
     * ResourceProvider.
     */
    private TripViewModel createTripViewModel() {
      return new TripViewModel(appComponent.createNetworkInterceptor(), appComponent.preferencesProvider.get(), appComponent.userStoreProvider.get(), appComponent.networkInterceptorProvider.get(), appComponent.stationRepositoryProvider.get(), appComponent.settingsProvider.get(), appComponent.sessionStoreProvider.get());
    }

    /**
     * Ids 0–14 follow the alphabetical order of the view model class names. They must match both
     * ViewModelSwitchingProvider.get and the order of entries in getHiltViewModelMap.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam) {
      this.accountDeactivationViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 0);
      this.beforeYouProceedViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 1);
      this.invoicesViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 2);
      this.onboardingViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 3);
      this.ordersInfoViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 4);
      this.paymentWebViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 5);
      this.profileEditViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 6);
      this.reportDamageViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 7);
      this.stationsListViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 8);
      this.tripStateIllustrationViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 9);
      this.tripStatePhysicalDockActionViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 10);
      this.tripStateStartingViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 11);
      this.tripStateSummaryViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 12);
      this.tripStateVirtualDockActionViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 13);
      this.tripViewModelProvider = new ViewModelSwitchingProvider<>(appComponent, activityRetainedComponent, viewModelComponent, 14);
    }

    /**
     * Keys are fully qualified class names, each mapped to the provider with the matching id.
     * Hilt's factory looks a requested view model up by its class name and calls get() on that
     * provider, so a class absent from this map cannot be built here. A new map sized for 15
     * entries is built on every call.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      return dagger.internal.MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(15).put("no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModel", ((javax.inject.Provider) (accountDeactivationViewModelProvider))).put("no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedViewModel", ((javax.inject.Provider) (beforeYouProceedViewModelProvider))).put("no.talrebex.bysykkel.ui.profile.payments.InvoicesViewModel", ((javax.inject.Provider) (invoicesViewModelProvider))).put("no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel", ((javax.inject.Provider) (onboardingViewModelProvider))).put("no.talrebex.bysykkel.ui.profile.payments.OrdersInfoViewModel", ((javax.inject.Provider) (ordersInfoViewModelProvider))).put("no.talrebex.bysykkel.ui.payment.PaymentWebViewModel", ((javax.inject.Provider) (paymentWebViewModelProvider))).put("no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel", ((javax.inject.Provider) (profileEditViewModelProvider))).put("no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel", ((javax.inject.Provider) (reportDamageViewModelProvider))).put("no.talrebex.bysykkel.ui.station.list.StationsListViewModel", ((javax.inject.Provider) (stationsListViewModelProvider))).put("no.talrebex.bysykkel.ui.trip.TripStateIllustrationViewModel", ((javax.inject.Provider) (tripStateIllustrationViewModelProvider))).put("no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockActionViewModel", ((javax.inject.Provider) (tripStatePhysicalDockActionViewModelProvider))).put("no.talrebex.bysykkel.ui.trip.TripStateStartingViewModel", ((javax.inject.Provider) (tripStateStartingViewModelProvider))).put("no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModel", ((javax.inject.Provider) (tripStateSummaryViewModelProvider))).put("no.talrebex.bysykkel.ui.trip.TripStateVirtualDockActionViewModel", ((javax.inject.Provider) (tripStateVirtualDockActionViewModelProvider))).put("no.talrebex.bysykkel.ui.trip.TripViewModel", ((javax.inject.Provider) (tripViewModelProvider))).build();
    }

    /**
     * Dispatches an id to the matching factory method of its ViewModelComponent.
     */
    private static final class ViewModelSwitchingProvider<T> implements javax.inject.Provider<T> {
      private final AppComponent appComponent;

      private final ActivityRetainedComponent activityRetainedComponent;

      private final ViewModelComponent viewModelComponent;

      private final int id;

      ViewModelSwitchingProvider(AppComponent appComponent,
          ActivityRetainedComponent activityRetainedComponent, ViewModelComponent viewModelComponent,
          int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.viewModelComponent = viewModelComponent;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // Cases 5 and 9 call no-argument constructors. Every other case goes through a factory
        // method that reaches app-level singletons. An unknown id throws AssertionError.
        switch (id) {
          case 0: // no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModel 
          return (T) viewModelComponent.createAccountDeactivationViewModel();

          case 1: // no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedViewModel 
          return (T) viewModelComponent.createBeforeYouProceedViewModel();

          case 2: // no.talrebex.bysykkel.ui.profile.payments.InvoicesViewModel 
          return (T) viewModelComponent.createInvoicesViewModel();

          case 3: // no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel 
          return (T) viewModelComponent.createOnboardingViewModel();

          case 4: // no.talrebex.bysykkel.ui.profile.payments.OrdersInfoViewModel 
          return (T) viewModelComponent.createOrdersInfoViewModel();

          case 5: // no.talrebex.bysykkel.ui.payment.PaymentWebViewModel 
          return (T) new PaymentWebViewModel();

          case 6: // no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel 
          return (T) viewModelComponent.createProfileEditViewModel();

          case 7: // no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel 
          return (T) viewModelComponent.createReportDamageViewModel();

          case 8: // no.talrebex.bysykkel.ui.station.list.StationsListViewModel 
          return (T) viewModelComponent.createStationsListViewModel();

          case 9: // no.talrebex.bysykkel.ui.trip.TripStateIllustrationViewModel 
          return (T) new TripStateIllustrationViewModel();

          case 10: // no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockActionViewModel 
          return (T) viewModelComponent.createTripStatePhysicalDockActionViewModel();

          case 11: // no.talrebex.bysykkel.ui.trip.TripStateStartingViewModel 
          return (T) viewModelComponent.createTripStateStartingViewModel();

          case 12: // no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModel 
          return (T) viewModelComponent.createTripStateSummaryViewModel();

          case 13: // no.talrebex.bysykkel.ui.trip.TripStateVirtualDockActionViewModel 
          return (T) viewModelComponent.createTripStateVirtualDockActionViewModel();

          case 14: // no.talrebex.bysykkel.ui.trip.TripViewModel 
          return (T) viewModelComponent.createTripViewModel();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-activity component that injects three activity types, makes fragment builders and supplies
   * the view model factory. It has no provider fields of its own, so everything it injects comes
   * from the retained or app component caches.
   */
  private static final class ActivityComponentImpl extends AppActivityComponent {
    private final AppComponent appComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    private final ActivityComponentImpl activityComponentImpl = this;

    private ActivityComponentImpl(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent, Activity activityParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;


    }

    /**
     * ErrorActivity receives only the shared Analytics.
     */
    private ErrorActivity injectErrorActivity2(ErrorActivity instance) {
      ErrorActivityMembersInjector.injectDependency(instance, appComponent.userStoreProvider.get());
      return instance;
    }

    /**
     * The presenter comes from the retained component's cached provider, so every MainActivity
     * injected under the same retained component gets the same MainPresenterImpl. Analytics and
     * SharedPreferences are app singletons.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivityMembersInjector.injectHelper(instance, activityRetainedComponent.mainPresenterProvider.get());
      MainActivityMembersInjector.injectDependency(instance, appComponent.userStoreProvider.get());
      MainActivityMembersInjector.injectSharedPreferences(instance, appComponent.preferencesProvider.get());
      return instance;
    }

    /**
     * ProfileActivity receives only the shared Analytics.
     */
    private ProfileActivity injectProfileActivity2(ProfileActivity instance) {
      ProfileActivityFieldInjector.injectDependency(instance, appComponent.userStoreProvider.get());
      return instance;
    }

    /**
     * Builds a new factory on every call from the Application, the key set and a new
     * ViewModelComponentBuilder bound to this activity's retained component. View models created
     * through it therefore belong to that retained scope.
     */
    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.appContextModule), getViewModelKeys(), new ViewModelComponentBuilder(appComponent, activityRetainedComponent));
    }

    @Override
    public void inject(ErrorActivity activity) {
      injectErrorActivity2(activity);
    }

    @Override
    public void inject(MainActivity activity) {
      injectMainActivity2(activity);
    }

    @Override
    public void inject(ProfileActivity activity) {
      injectProfileActivity2(activity);
    }

    @Override
    public dagger.hilt.android.internal.builders.FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentComponentBuilder(appComponent, activityRetainedComponent, activityComponentImpl);
    }

    /**
     * Returns the 15 keys marking which view models this graph can build. Each key comes from a
     * key or name provider of one view model class. The set must list the same classes as
     * getHiltViewModelMap, and it is rebuilt on every call.
     */
    public Set<String> getViewModelKeys() {
      return dagger.internal.SetBuilder.<String>newSetBuilder(15).add(AccountDeactivationViewModelKeyProvider.getClassKey()).add(BeforeYouProceedViewModelKeyProvider.getKey()).add(InvoicesViewModelKey.getViewModelKey()).add(OnboardingViewModelKeyProvider.getKey()).add(OrdersInfoViewModelKey.getViewModelKey()).add(PaymentWebViewModelKeyProvider.getClassKey()).add(ProfileEditViewModelKey.getViewModelKey()).add(ReportDamageViewModelKey.getViewModelKey()).add(StationsListViewModelKeyProvider.getViewModelKey()).add(TripStateIllustrationViewModelNameProvider.viewModelName()).add(TripStatePhysicalDockActionViewModelKeyProvider.getViewModelKey()).add(TripStateStartingViewModelKeyProvider.getViewModelKey()).add(TripStateSummaryViewModelNameProvider.viewModelName()).add(TripStateVirtualDockActionViewModelNameProvider.viewModelName()).add(TripViewModelNameProvider.viewModelName()).build();
    }

    /**
     * This method and inject(OnboardingActivity) set no members.
     */
    @Override
    public void inject(LocationConsentActivity activity) {
    }

    @Override
    public void inject(OnboardingActivity activity) {
    }
  }

  /**
   * Per-fragment component. Its fifteen presenter providers are cached, so within one fragment
   * component each presenter is built at most once. A new fragment component builds new
   * presenters, and most of them take a fresh TripRepository.
   */
  private static final class FragmentComponentImpl extends AppFragmentComponent {
    private final AppComponent appComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    private final ActivityComponentImpl activityComponentImpl;

    private final FragmentComponentImpl fragmentComponentImpl = this;

    /**
     * Presenter providers, assigned ids 0–14 in field order.
     */
    private javax.inject.Provider<PhoneNumberPresenter> phoneNumberPresenterProvider;

    private javax.inject.Provider<PhoneVerificationPresenter> phoneVerificationPresenterProvider;

    private javax.inject.Provider<OnboardingPresenter> onboardingPresenterProvider;

    private javax.inject.Provider<VehicleListPresenter> vehicleListPresenterProvider;

    private javax.inject.Provider<DefaultConsentPresenter> defaultConsentPresenterProvider;

    private javax.inject.Provider<ProductsOnboardingPresenter> productsOnboardingPresenterProvider;

    private javax.inject.Provider<ProfileInputPresenter> onboardingProfilePresenterProvider;

    private javax.inject.Provider<RedeemCodePresenter> redeemCodePresenterProvider;

    private javax.inject.Provider<ProductPresenter> productPresenterProvider;

    private javax.inject.Provider<ProfilePresenter> profilePresenterProvider;

    private javax.inject.Provider<ProfileSettingsPresenter> profileSettingsPresenterProvider;

    private javax.inject.Provider<AtmCardPresenter> atmCardPresenterProvider;

    private javax.inject.Provider<StationDetailsPresenter> stationDetailsPresenterProvider;

    private javax.inject.Provider<StationsMapPresenter> stationsMapPresenterProvider;

    private javax.inject.Provider<TripSummaryPresenter> tripSummaryPresenterProvider;

    /**
     * Stores the parent components before initialize runs, because the switching providers reach
     * these fields when get() is called.
     */
    private FragmentComponentImpl(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent, ActivityComponentImpl activityComponentImpl,
        Fragment fragmentParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponentImpl = activityComponentImpl;


      initialize(fragmentParam);

    }

    /**
     * Not behind a provider, so every injection of a StationListFragment builds a new presenter.
     * It takes only the shared UserLocationState and StationStore.
     */
    private StationListPresenter createStationListPresenter() {
      return new StationListPresenter(appComponent.networkInterceptorProvider.get(), appComponent.stationRepositoryProvider.get());
    }

    /**
     * Gets a fresh TripRepository plus the shared AuthErrorHandler, UserLocationState and
     * StationStore.
     */
    private StationsMapPresenter createStationsMapPresenter() {
      return new StationsMapPresenter(appComponent.createNetworkInterceptor(), appComponent.settingsProvider.get(), appComponent.networkInterceptorProvider.get(), appComponent.stationRepositoryProvider.get());
    }

    /**
     * Gets a fresh TripRepository and the shared AuthErrorHandler.
     */
    private TripSummaryPresenter createTripSummaryPresenter() {
      return new TripSummaryPresenter(appComponent.createNetworkInterceptor(), appComponent.settingsProvider.get());
    }

    /**
     * Gets Analytics, a fresh TripRepository and the shared UserLocationState, StationStore and
     * AuthErrorHandler.
     */
    private VehicleListPresenter createVehicleListPresenter() {
      return new VehicleListPresenter(appComponent.userStoreProvider.get(), appComponent.createNetworkInterceptor(), appComponent.networkInterceptorProvider.get(), appComponent.stationRepositoryProvider.get(), appComponent.settingsProvider.get());
    }

    /**
     * The PhoneNumberPresenter binding is served by the PhoneVerificationPresenter class from
     * login.phone.mvp. That is a different class from the login.onetime.ui
     * PhoneVerificationPresenter returned by the next method. Both take a fresh TripRepository.
     */
    private PhoneNumberPresenter createPhoneNumberPresenter() {
      return new no.talrebex.bysykkel.login.phone.mvp.PhoneVerificationPresenter(appComponent.createNetworkInterceptor());
    }

    private PhoneVerificationPresenter createPhoneVerificationPresenter() {
      return new PhoneVerificationPresenter(appComponent.createNetworkInterceptor());
    }

    /**
     * Every presenter provider here is wrapped in DoubleCheck, so injecting two fragments through
     * one fragment component hands both the same presenter instance.
     */
    private void initialize(final Fragment fragmentParam) {
      this.phoneNumberPresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<PhoneNumberPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 0));
      this.phoneVerificationPresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<PhoneVerificationPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 1));
      this.onboardingPresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<OnboardingPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 2));
      this.vehicleListPresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<VehicleListPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 3));
      this.defaultConsentPresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<DefaultConsentPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 4));
      this.productsOnboardingPresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<ProductsOnboardingPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 5));
      this.onboardingProfilePresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<ProfileInputPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 6));
      this.redeemCodePresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<RedeemCodePresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 7));
      this.productPresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<ProductPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 8));
      this.profilePresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<ProfilePresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 9));
      this.profileSettingsPresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<ProfileSettingsPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 10));
      this.atmCardPresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<AtmCardPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 11));
      this.stationDetailsPresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<StationDetailsPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 12));
      this.stationsMapPresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<StationsMapPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 13));
      this.tripSummaryPresenterProvider = dagger.internal.DoubleCheck.provider(new FragmentSwitchingProvider<TripSummaryPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 14));
    }

    private MessagesFragment injectMessagesFragment2(MessagesFragment instance) {
      MessagesFragmentMembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      return instance;
    }

    /**
     * The presenter comes from cached id 0, and Analytics from the app singleton.
     */
    private PhoneNumberFragment injectPhoneNumberFragment2(PhoneNumberFragment instance) {
      PhoneNumberFragmentMembersInjector.injectPresenter(instance, phoneNumberPresenterProvider.get());
      PhoneNumberFragmentMembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      return instance;
    }

    /**
     * OneTimeCodeFragment is injected through the PhoneVerificationFragmentMembersInjector helpers
     * with the id 1 presenter and Analytics.
     */
    private OneTimeCodeFragment injectPhoneVerificationFragment2(
        OneTimeCodeFragment instance) {
      PhoneVerificationFragmentMembersInjector.injectPresenter(instance, phoneVerificationPresenterProvider.get());
      PhoneVerificationFragmentMembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      return instance;
    }

    /**
     * The onboarding presenter is id 2, an OnboardingPresenterImpl built with no arguments.
     */
    private OnboardingFragment injectPhoneOnboardingFragment2(OnboardingFragment instance) {
      PhoneOnboardingFragmentMembersInjector.injectPresenter(instance, onboardingPresenterProvider.get());
      return instance;
    }

    /**
     * Analytics is set before the helper. The helper is a DefaultConsentPresenter built with no
     * arguments.
     */
    private LocationConsentFragment injectLocationConsentFragment2(LocationConsentFragment instance) {
      LocationConsentFragmentMembersInjector.injectDependency(instance, appComponent.userStoreProvider.get());
      LocationConsentFragmentMembersInjector.injectHelper(instance, defaultConsentPresenterProvider.get());
      return instance;
    }

    /**
     * Sets its presenter through ProfileBaseFragmentBinder.bindFragmentState rather than a members
     * injector. The AtmCardPresenter it receives takes a fresh TripRepository.
     */
    private AtmCardFragment injectAtmCardFragment2(AtmCardFragment instance) {
      ProfileBaseFragmentBinder.bindFragmentState(instance, atmCardPresenterProvider.get());
      return instance;
    }

    private ProductsOnboardingFragment injectProductsOnboardingFragment2(
        ProductsOnboardingFragment instance) {
      ProductsOnboardingFragmentMembersInjector.injectPresenter(instance, productsOnboardingPresenterProvider.get());
      return instance;
    }

    private OnboardingProfileFragment injectOnboardingProfileFragment2(
        OnboardingProfileFragment instance) {
      OnboardingProfileFragmentMembersInjector.injectPresenter(instance, onboardingProfilePresenterProvider.get());
      return instance;
    }

    private RedeemCodeFragment injectRedeemCodeFragment2(RedeemCodeFragment instance) {
      RedeemCodeFragmentMembersInjector.injectPresenter(instance, redeemCodePresenterProvider.get());
      return instance;
    }

    private ProductFragment injectProductFragment2(ProductFragment instance) {
      ProductFragmentMembersInjector.injectPresenter(instance, productPresenterProvider.get());
      return instance;
    }

    /**
     * The field set by injectViewModelFactory receives the cached ProfilePresenter.
     */
    private ProfileFragment injectProfileFragment2(ProfileFragment instance) {
      ProfileFragmentFieldInjector.injectViewModelFactory(instance, profilePresenterProvider.get());
      return instance;
    }

    /**
     * The view model factory field receives the ProfileSettingsPresenter. Analytics and
     * SharedPreferences come from app singletons.
     */
    private ProfileSheetFragment injectProfileSettingsFragment2(ProfileSheetFragment instance) {
      ProfileSheetFieldInjector.injectViewModelFactory(instance, profileSettingsPresenterProvider.get());
      ProfileSheetFieldInjector.injectRepository(instance, appComponent.userStoreProvider.get());
      ProfileSheetFieldInjector.injectPreferences(instance, appComponent.preferencesProvider.get());
      return instance;
    }

    private StationDetailsFragment injectStationDetailsFragment2(StationDetailsFragment instance) {
      StationDetailsFragmentMembersInjector.injectPresenter(instance, stationDetailsPresenterProvider.get());
      return instance;
    }

    /**
     * Calls createStationListPresenter directly, so each injection gets a new presenter even
     * within one fragment component.
     */
    private StationListFragment injectStationListFragment2(StationListFragment instance) {
      StationsListMembersInjector.injectPresenter(instance, createStationListPresenter());
      StationsListMembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      return instance;
    }

    /**
     * Receives the cached StationsMapPresenter plus the app-wide Analytics and SharedPreferences.
     */
    private StationsMapFragment injectStationsMapFragment2(StationsMapFragment instance) {
      StationsMapFragmentMembersInjector.injectPresenter(instance, stationsMapPresenterProvider.get());
      StationsMapFragmentMembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      StationsMapFragmentMembersInjector.injectPreferences(instance, appComponent.preferencesProvider.get());
      return instance;
    }

    private TripSummaryFragment injectTripSummaryFragment2(TripSummaryFragment instance) {
      TripSummaryFragmentMembersInjector.injectPresenter(instance, tripSummaryPresenterProvider.get());
      return instance;
    }

    private VehicleListFragment injectVehicleListFragment2(VehicleListFragment instance) {
      VehicleListFragmentMembersInjector.injectPresenter(instance, vehicleListPresenterProvider.get());
      return instance;
    }

    /**
     * The presenter factories below are reached only through FragmentSwitchingProvider, so the
     * DoubleCheck wrappers from initialize decide how often each one runs.
     */
    private AtmCardPresenter createAtmCardPresenter() {
      return new AtmCardPresenter(appComponent.createNetworkInterceptor());
    }

    private ProductsOnboardingPresenter createProductsOnboardingPresenter() {
      return new ProductsOnboardingPresenter(appComponent.createNetworkInterceptor());
    }

    private ProfileInputPresenter createProfileInputPresenter() {
      return new ProfileInputPresenter(appComponent.createNetworkInterceptor());
    }

    private RedeemCodePresenter createRedeemCodePresenter() {
      return new RedeemCodePresenter(appComponent.createNetworkInterceptor(), appComponent.userStoreProvider.get());
    }

    /**
     * Gets Analytics, a fresh TripRepository and the shared AuthErrorHandler.
     */
    private ProductPresenter createProductPresenter() {
      return new ProductPresenter(appComponent.userStoreProvider.get(), appComponent.createNetworkInterceptor(), appComponent.settingsProvider.get());
    }

    private ProfilePresenter createProfilePresenter() {
      return new ProfilePresenter(appComponent.userStoreProvider.get(), appComponent.createNetworkInterceptor());
    }

    private ProfileSettingsPresenter createProfileSettingsPresenter() {
      return new ProfileSettingsPresenter(appComponent.createNetworkInterceptor());
    }

    /**
     * Gets a fresh TripRepository plus the shared UserLocationState and StationStore.
     */
    private StationDetailsPresenter createStationDetailsPresenter() {
      return new StationDetailsPresenter(appComponent.createNetworkInterceptor(), appComponent.networkInterceptorProvider.get(), appComponent.stationRepositoryProvider.get());
    }

    /**
     * The public entry points forward to private methods named after the fragment they fill. The
     * names differ in places, but each forwards to the method for its own parameter type.
     */
    @Override
    public void injectStationDetailsFragment(StationDetailsFragment fragment) {
      injectStationDetailsFragment2(fragment);
    }

    @Override
    public void inject(LocationConsentFragment fragment) {
      injectLocationConsentFragment2(fragment);
    }

    @Override
    public void injectProductFragment(ProductFragment fragment) {
      injectProductFragment2(fragment);
    }

    /**
     * Delegates to the activity's factory, so fragment-scoped view models use the same key set and
     * retained scope as the hosting activity.
     */
    @Override
    public dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityComponentImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public void inject(ProfileFragment fragment) {
      injectProfileFragment2(fragment);
    }

    @Override
    public void injectTripSummaryFragment(TripSummaryFragment fragment) {
      injectTripSummaryFragment2(fragment);
    }

    @Override
    public void injectStationsMapFragment(StationsMapFragment fragment) {
      injectStationsMapFragment2(fragment);
    }

    @Override
    public void injectOnboardingProfileFragment(OnboardingProfileFragment fragment) {
      injectOnboardingProfileFragment2(fragment);
    }

    @Override
    public void injectPhoneNumberFragment(PhoneNumberFragment fragment) {
      injectPhoneNumberFragment2(fragment);
    }

    @Override
    public void injectRedeemCodeFragment(RedeemCodeFragment fragment) {
      injectRedeemCodeFragment2(fragment);
    }

    @Override
    public void injectProductsOnboardingFragment(ProductsOnboardingFragment fragment) {
      injectProductsOnboardingFragment2(fragment);
    }

    @Override
    public void injectPhoneOnboardingFragment(OnboardingFragment fragment) {
      injectPhoneOnboardingFragment2(fragment);
    }

    @Override
    public void injectVehicleListFragment(VehicleListFragment fragment) {
      injectVehicleListFragment2(fragment);
    }

    @Override
    public void injectMessagesFragment(MessagesFragment fragment) {
      injectMessagesFragment2(fragment);
    }

    @Override
    public void injectPhoneVerificationFragment(OneTimeCodeFragment fragment) {
      injectPhoneVerificationFragment2(fragment);
    }

    /**
     * ProfileSheetFragment is filled by the method named for the settings presenter.
     */
    @Override
    public void inject(ProfileSheetFragment fragment) {
      injectProfileSettingsFragment2(fragment);
    }

    /**
     * AtmCardFragment is filled by the binder-based method above.
     */
    @Override
    public void injectProfileBaseFragment(AtmCardFragment fragment) {
      injectAtmCardFragment2(fragment);
    }

    @Override
    public void inject(StationListFragment fragment) {
      injectStationListFragment2(fragment);
    }

    /**
     * The fragments below only use Hilt view models, so their entry points set no members.
     */
    @Override
    public void inject(
        no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedFragment fragment) {
    }

    @Override
    public void inject(PaymentWebFragment fragment) {
    }

    @Override
    public void inject(AccountDeactivationFragment fragment) {
    }

    @Override
    public void injectProfileEditFragment(ProfileEditFragment fragment) {
    }

    @Override
    public void injectInvoicesFragment(InvoicesFragment fragment) {
    }

    @Override
    public void injectOrdersInfoFragment(OrdersInfoFragment fragment) {
    }

    @Override
    public void injectReportDamageFragment(ReportDamageFragment fragment) {
    }

    @Override
    public void injectReportDamageConfirmFragment(
        no.talrebex.bysykkel.ui.reportdamage.ReportDamageConfirmFragment fragment) {
    }

    @Override
    public void inject(no.talrebex.bysykkel.ui.station.list.StationsListFragment fragment) {
    }

    @Override
    public void inject(no.talrebex.bysykkel.ui.onboarding.redeem.ValidCodeFragment fragment) {
    }

    @Override
    public void inject(no.talrebex.bysykkel.ui.trip.TripIllustrationFragment fragment) {
    }

    @Override
    public void inject(no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockFragment fragment) {
    }

    @Override
    public void inject(TripStateStartingFragment fragment) {
    }

    @Override
    public void inject(no.talrebex.bysykkel.ui.trip.TripActionDialogFragment fragment) {
    }

    @Override
    public void inject(no.talrebex.bysykkel.ui.trip.TripMessageFragment fragment) {
    }

    @Override
    public void inject(no.talrebex.bysykkel.ui.trip.PostTripReceiptFragment fragment) {
    }

    @Override
    public void inject(no.talrebex.bysykkel.ui.trip.VirtualDockActionFragment fragment) {
    }

    @Override
    public void inject(no.talrebex.bysykkel.ui.trip.ActiveTripBannerFragment fragment) {
    }

    /**
     * One provider class serves every presenter binding of this component, selected by id. The ids
     * are the ones initialize() gives.
     */
    private static final class FragmentSwitchingProvider<T> implements javax.inject.Provider<T> {
      private final AppComponent appComponent;

      private final ActivityRetainedComponent activityRetainedComponent;

      private final ActivityComponentImpl activityComponentImpl;

      private final FragmentComponentImpl fragmentComponentImpl;

      private final int id;

      FragmentSwitchingProvider(AppComponent appComponent,
          ActivityRetainedComponent activityRetainedComponent,
          ActivityComponentImpl activityComponentImpl, FragmentComponentImpl fragmentComponentImpl,
          int id) {
        this.appComponent = appComponent;
        this.activityRetainedComponent = activityRetainedComponent;
        this.activityComponentImpl = activityComponentImpl;
        this.fragmentComponentImpl = fragmentComponentImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // Cases 2 and 4 construct presenters directly; case 2 returns an OnboardingPresenterImpl
        // for the OnboardingPresenter binding. The other cases call this component's create
        // methods. An unknown id throws AssertionError.
        switch (id) {
          case 0:
          return (T) fragmentComponentImpl.createPhoneNumberPresenter();

          case 1:
          return (T) fragmentComponentImpl.createPhoneVerificationPresenter();

          case 2:
          return (T) new no.talrebex.bysykkel.onboarding.OnboardingPresenterImpl();

          case 3:
          return (T) fragmentComponentImpl.createVehicleListPresenter();

          case 4:
          return (T) new DefaultConsentPresenter();

          case 5:
          return (T) fragmentComponentImpl.createProductsOnboardingPresenter();

          case 6:
          return (T) fragmentComponentImpl.createProfileInputPresenter();

          case 7:
          return (T) fragmentComponentImpl.createRedeemCodePresenter();

          case 8:
          return (T) fragmentComponentImpl.createProductPresenter();

          case 9:
          return (T) fragmentComponentImpl.createProfilePresenter();

          case 10:
          return (T) fragmentComponentImpl.createProfileSettingsPresenter();

          case 11:
          return (T) fragmentComponentImpl.createAtmCardPresenter();

          case 12:
          return (T) fragmentComponentImpl.createStationDetailsPresenter();

          case 13:
          return (T) fragmentComponentImpl.createStationsMapPresenter();

          case 14:
          return (T) fragmentComponentImpl.createTripSummaryPresenter();

          default: throw new AssertionError(id);
        }
      }
    }

    private void FragmentComponentImpl_unused() {
    }
  }
}
