package no.talrebex.bysykkel;

import android.app.Activity;
import android.app.Service;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.firebase.analytics.FirebaseAnalytics;

import i.z;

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
import no.talrebex.bysykkel.feature.info.InfoFragment;
import no.talrebex.bysykkel.map.marker.StationsMapFragment;
import no.talrebex.bysykkel.feature.map.stations.StationsMapFragmentMembersInjector;
import no.talrebex.bysykkel.map.marker.StationsMapPresenter;
import no.talrebex.bysykkel.feature.messages.MessagesFragment;
import no.talrebex.bysykkel.feature.messages.MessagesFragmentMembersInjector;
import no.talrebex.bysykkel.login.phone.mvp.PhoneNumberFragment;
import no.talrebex.bysykkel.feature.phone.number.PhoneNumberFragmentMembersInjector;
import no.talrebex.bysykkel.login.phone.mvp.PhoneNumberPresenter;
import no.talrebex.bysykkel.feature.phone.onboarding.PhoneOnboardingFragment;
import no.talrebex.bysykkel.feature.phone.onboarding.PhoneOnboardingFragmentMembersInjector;
import no.talrebex.bysykkel.feature.phone.onboarding.PhoneOnboardingPresenter;
import no.talrebex.bysykkel.feature.phone.verification.PhoneVerificationFragment;
import no.talrebex.bysykkel.feature.phone.verification.PhoneVerificationFragmentMembersInjector;
import no.talrebex.bysykkel.feature.phone.verification.PhoneVerificationPresenter;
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
import no.talrebex.bysykkel.ui.error.ErrorActivity_MembersInjector;
import no.talrebex.bysykkel.ui.location.DefaultConsentPresenter;
import no.talrebex.bysykkel.ui.location.LocationConsentActivity;
import no.talrebex.bysykkel.ui.location.LocationConsentFragment;
import no.talrebex.bysykkel.ui.location.LocationConsentFragmentMembersInjector;
import no.talrebex.bysykkel.ui.main.MainActivity;
import no.talrebex.bysykkel.ui.main.MainActivity_MembersInjector;
import no.talrebex.bysykkel.ui.main.MainPresenterImpl;
import no.talrebex.bysykkel.ui.onboarding.OnboardingActivity;
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel;
import no.talrebex.bysykkel.ui.onboarding.OnboardingViewModelKey;
import no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedFragment;
import no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedViewModel;
import no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedViewModelKey;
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
import no.talrebex.bysykkel.ui.onboarding.redeem.RedeemCodeInfoFragment;
import no.talrebex.bysykkel.ui.onboarding.redeem.RedeemCodePresenter;
import no.talrebex.bysykkel.ui.payment.PaymentWebFragment;
import no.talrebex.bysykkel.ui.payment.PaymentWebViewModel;
import no.talrebex.bysykkel.ui.payment.PaymentWebViewModelKey;
import no.talrebex.bysykkel.ui.profile.ProfileActivity;
import no.talrebex.bysykkel.ui.profile.ProfileActivity_MembersInjector;
import no.talrebex.bysykkel.ui.profile.ProfileFragment;
import no.talrebex.bysykkel.ui.profile.ProfileFragmentMembersInjector;
import no.talrebex.bysykkel.ui.profile.ProfilePresenter;
import no.talrebex.bysykkel.ui.profile.ProfileSettingsFragment;
import no.talrebex.bysykkel.ui.profile.ProfileSettingsFragmentMembersInjector;
import no.talrebex.bysykkel.ui.profile.ProfileSettingsPresenter;
import no.talrebex.bysykkel.ui.profile.base.AtmCardFragment;
import no.talrebex.bysykkel.ui.profile.card.AtmCardFragmentMembersInjector;
import no.talrebex.bysykkel.ui.profile.card.AtmCardPresenter;
import no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationFragment;
import no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModel;
import no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModelKey;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditFragment;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel;
import no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModelKey;
import no.talrebex.bysykkel.ui.profile.payments.InvoicesFragment;
import no.talrebex.bysykkel.ui.profile.payments.InvoicesViewModel;
import no.talrebex.bysykkel.ui.profile.payments.InvoicesViewModelKey;
import no.talrebex.bysykkel.ui.profile.payments.OrdersInfoFragment;
import no.talrebex.bysykkel.ui.profile.payments.OrdersInfoViewModel;
import no.talrebex.bysykkel.ui.profile.payments.OrdersInfoViewModelKey;
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageDetailsFragment;
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageFragment;
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel;
import no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModelKey;
import no.talrebex.bysykkel.ui.station.list.StationListFragment;
import no.talrebex.bysykkel.ui.station.list.StationListPresenter;
import no.talrebex.bysykkel.ui.station.list.StationsListMembersInjector;
import no.talrebex.bysykkel.ui.station.list.StationsListViewModel;
import no.talrebex.bysykkel.ui.station.list.StationsListViewModelKey;
import no.talrebex.bysykkel.ui.station.list.StationsOverviewFragment;
import no.talrebex.bysykkel.ui.trip.TripDetailsFragment;
import no.talrebex.bysykkel.ui.trip.TripFragment;
import no.talrebex.bysykkel.ui.trip.TripStateFragment;
import no.talrebex.bysykkel.ui.trip.TripStateIllustrationFragment;
import no.talrebex.bysykkel.ui.trip.TripStateIllustrationViewModel;
import no.talrebex.bysykkel.ui.trip.TripStateIllustrationViewModelKey;
import no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockActionFragment;
import no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockActionViewModel;
import no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockActionViewModelKey;
import no.talrebex.bysykkel.ui.trip.TripStateStartingFragment;
import no.talrebex.bysykkel.ui.trip.TripStateStartingViewModel;
import no.talrebex.bysykkel.ui.trip.TripStateStartingViewModelKey;
import no.talrebex.bysykkel.ui.trip.TripStateSummaryFragment;
import no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModel;
import no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModelKey;
import no.talrebex.bysykkel.ui.trip.TripStateVirtualDockActionFragment;
import no.talrebex.bysykkel.ui.trip.TripStateVirtualDockActionViewModel;
import no.talrebex.bysykkel.ui.trip.TripStateVirtualDockActionViewModelKey;
import no.talrebex.bysykkel.ui.trip.TripViewModel;
import no.talrebex.bysykkel.ui.trip.TripViewModelKey;

import retrofit2.Retrofit;

/**
 * Root of the object graph. It holds the app-wide provider fields and creates the builders for the
 * service and retained-activity components. The retained component then creates the activity,
 * view-model and fragment builders. Every child keeps a reference back here and reads these
 * provider fields directly.
 */
public final class AppComponent extends AppSingletonComponent {
  /**
   * The field names do not follow the types. networkModule holds a FirebaseAnalyticsProvider, and
   * applicationModule holds a NetworkModule. Go by the type when passing one to a provider method.
   */
  private final f.a.b.d.e.a appContextModule;

  private final NetworkModule applicationModule;

  private final PreferencesProvider preferencesModule;

  private final FirebaseAnalyticsProvider networkModule;

  /**
   * Field initialisers run before the constructor body. This reference is therefore already set
   * when initialize() hands it to every SwitchingProvider.
   */
  private final AppComponent appComponent = this;

  /**
   * Each provider field below stays null until initialize() assigns it. None may be read before
   * the constructor has made that call.
   */
  private h.a.a<RequestHeadersInterceptor> storageProvider;

  private h.a.a<z> retrofitProvider;

  private h.a.a<Retrofit> apiClientProvider;

  private h.a.a<ConfigurationApiService> repositoryProvider;

  /**
   * Holds what ApolloClientProvider.provideApolloClient returns. It is read only by
   * createStationRepository().
   */
  private h.a.a<e.a.a.b_2> tripRepositoryProvider;

  private h.a.a<FirebaseAnalytics> analyticsProvider;

  private h.a.a<AnalyticsImpl> userRepositoryProvider;

  private h.a.a<Analytics> userStoreProvider;

  private h.a.a<StationStore> stationRepositoryProvider;

  private h.a.a<AuthErrorHandler> settingsProvider;

  private h.a.a<SharedPreferences> preferencesProvider;

  private h.a.a<IntercomPushClient> intercomClientProvider;

  private h.a.a<UserLocationState> networkInterceptorProvider;

  private h.a.a<ResourceProvider> sessionStoreProvider;

  /**
   * The module fields are stored before initialize() runs. The providers built there read
   * applicationModule and appContextModule once get() is called.
   */
  private AppComponent(f.a.b.d.e.a appContextModule,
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
   * Last link of the network chain. The configuration API is created from the Retrofit instance
   * held by apiClientProvider.
   */
  private ConfigurationApiService createRepository() {
    return ConfigurationApiProvider.provideConfigurationApi(applicationModule, apiClientProvider.get());
  }

  private FirebaseAnalytics provideAnalytics() {
    // The FirebaseAnalyticsProvider module is the one stored in networkModule.
    return AnalyticsProvider.provideAnalytics(networkModule, f.a.b.d.e.c_2.a(appContextModule));
  }

  @SuppressWarnings("unchecked")
  private void initialize(f.a.b.d.e.a appContextModule,
      PreferencesProvider preferencesModule,
      FirebaseAnalyticsProvider networkModule,
      NetworkModule applicationModule) {

    // Providers are assigned dependencies first. Id 3 (request headers) feeds 2 (the z client), 2
    // feeds 1 (Retrofit), and 1 feeds 0 (configuration API). The id given to each
    // SwitchingProvider must match its case in SwitchingProvider.get(). The cast there is
    // unchecked, so a wrong id returns an object of another type, and the ClassCastException only
    // shows up where the result is used.
    this.storageProvider = f.b.b_2.a(new SwitchingProvider<RequestHeadersInterceptor>(appComponent, 3));
    this.retrofitProvider = f.b.b_2.a(new SwitchingProvider<z>(appComponent, 2));
    this.apiClientProvider = f.b.b_2.a(new SwitchingProvider<Retrofit>(appComponent, 1));
    this.repositoryProvider = f.b.b_2.a(new SwitchingProvider<ConfigurationApiService>(appComponent, 0));
    this.tripRepositoryProvider = f.b.b_2.a(new SwitchingProvider<e.a.a.b_2>(appComponent, 4));
    this.analyticsProvider = f.b.b_2.a(new SwitchingProvider<FirebaseAnalytics>(appComponent, 6));
    // This provider is left unwrapped and builds a new AnalyticsImpl on each get(). Every consumer
    // in this file reads userStoreProvider on the next line instead. The raw cast lets the
    // AnalyticsImpl provider stand in for the Analytics-typed field, and the @SuppressWarnings on
    // initialize covers it.
    this.userRepositoryProvider = new SwitchingProvider<>(appComponent, 5);
    this.userStoreProvider = f.b.b_2.a((h.a.a) userRepositoryProvider);
    this.stationRepositoryProvider = f.b.b_2.a(new SwitchingProvider<StationStore>(appComponent, 7));
    this.settingsProvider = f.b.b_2.a(new SwitchingProvider<AuthErrorHandler>(appComponent, 8));
    this.preferencesProvider = f.b.b_2.a(new SwitchingProvider<SharedPreferences>(appComponent, 9));
    this.intercomClientProvider = f.b.b_2.a(new SwitchingProvider<IntercomPushClient>(appComponent, 10));
    this.networkInterceptorProvider = f.b.b_2.a(new SwitchingProvider<UserLocationState>(appComponent, 11));
    this.sessionStoreProvider = f.b.b_2.a(new SwitchingProvider<ResourceProvider>(appComponent, 12));
  }

  /**
   * createSettings() calls createNetworkInterceptor() itself, and the next line calls it again.
   * The SyncCoordinator and the app's repository field therefore hold two distinct TripRepository
   * objects. The StationStore and AuthErrorHandler inside the coordinator do come from the shared
   * provider fields.
   */
  private App injectApp2(App app) {
    AppFieldInjector.injectAppState(app, createSettings());
    AppFieldInjector.injectRepository(app, createNetworkInterceptor());
    AppFieldInjector.injectPreferences(app, preferencesProvider.get());
    return app;
  }

  /**
   * Returns the z built by OkHttpClientProvider, which receives the RequestHeadersInterceptor from
   * storageProvider.
   */
  private z provideAuthInterceptor() {
    return OkHttpClientProvider.provideOkHttpClient(applicationModule, f.a.b.d.e.c_2.a(appContextModule), storageProvider.get());
  }

  /**
   * Builds a new ResourceProvider on every call. Shared use goes through sessionStoreProvider, id
   * 12.
   */
  private ResourceProvider createSessionStore() {
    return new ResourceProvider(f.a.b.d.e.c_2.a(appContextModule));
  }

  private Retrofit provideRetrofit() {
    return RetrofitProvider.provideRetrofit(applicationModule, retrofitProvider.get());
  }

  private SharedPreferences providePreferences() {
    return SharedPreferencesProvider.provideSharedPreferences(preferencesModule, f.a.b.d.e.c_2.a(appContextModule));
  }

  /**
   * Builds a new SyncCoordinator on every call. It combines a fresh TripRepository with the
   * StationStore and AuthErrorHandler from the provider fields.
   */
  private SyncCoordinator createSettings() {
    return new SyncCoordinator(createNetworkInterceptor(), stationRepositoryProvider.get(), settingsProvider.get());
  }

  private AnalyticsImpl createUserRepository() {
    return new AnalyticsImpl(analyticsProvider.get());
  }

  /**
   * Builds a new GraphQlApiClient on every call, from the Apollo client provider and the Analytics
   * provider.
   */
  private GraphQlApiClient createStationRepository() {
    return new GraphQlApiClient(tripRepositoryProvider.get(), userStoreProvider.get());
  }

  /**
   * Reads retrofitProvider, the z provider, not the Retrofit one. Both Retrofit and the Apollo
   * client are therefore built from the same provider field.
   */
  private e.a.a.b_2 provideTripRepository() {
    return ApolloClientProvider.provideApolloClient(applicationModule, retrofitProvider.get());
  }

  public static AppComponentBuilder builder() {
    return new AppComponentBuilder();
  }

  /**
   * Builds a new TripRepository, and inside it a new GraphQlApiClient, on every call. Nothing here
   * is stored. Each view model or presenter that calls this gets its own pair. For example,
   * creating one TripViewModel and one StationsMapPresenter yields two TripRepository and two
   * GraphQlApiClient objects. Only the configuration API inside them comes from a provider field.
   */
  private TripRepository createNetworkInterceptor() {
    return new TripRepository(repositoryProvider.get(), createStationRepository());
  }

  /**
   * Returns a new ServiceComponentBuilder on each call. A Service must be set on it before its a()
   * is called.
   */
  @Override
  public f.a.b.d.c.d_2 a() {
    return new ServiceComponentBuilder(appComponent);
  }

  /**
   * Returns a new ActivityRetainedComponentBuilder on each call. Each one yields a new
   * ActivityRetainedComponent with its own MainPresenterImpl provider.
   */
  @Override
  public f.a.b.d.c.b_2 c() {
    return new ActivityRetainedComponentBuilder(appComponent);
  }

  @Override
  public void injectApp(App app) {
    injectApp2(app);
  }

  /**
   * One provider class serves every app-level binding, selected by id. get() keeps no state of its
   * own: each call constructs or fetches the value anew.
   */
  private static final class SwitchingProvider<T> implements h.a.a<T> {
    private final AppComponent appComponent;

    private final int id;

    SwitchingProvider(AppComponent appComponent, int id) {
      this.appComponent = appComponent;
      this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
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

        // Ids run from 0 to 12. Any other value throws an AssertionError carrying the id.
        default: throw new AssertionError(id);
      }
    }
  }

  /**
   * Only appContextModule has a setter here. The other three modules are always filled in with new
   * instances by build().
   */
  public static final class AppComponentBuilder {
    private f.a.b.d.e.a appContextModule;

    private PreferencesProvider preferencesModule;

    private FirebaseAnalyticsProvider networkModule;

    private NetworkModule applicationModule;

    private AppComponentBuilder() {
    }

    public AppComponentBuilder applicationContextModule(f.a.b.d.e.a appContextModule) {
      this.appContextModule = f.b.d_2.b(appContextModule);
      return this;
    }

    /**
     * appContextModule must have been set through applicationContextModule() first, because only
     * that module has no fallback. The other three modules are null on the first build and are
     * replaced with new instances. A second build() on the same builder reuses those module
     * instances but still returns a separate AppComponent with its own providers.
     */
    public AppSingletonComponent build() {
      f.b.d_2.a(appContextModule, f.a.b.d.e.a.class);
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
   * Takes no input. Every a() call creates a new ActivityRetainedComponent bound to this
   * AppComponent.
   */
  private static final class ActivityRetainedComponentBuilder implements f.a.b.d.c.b_2 {
    private final AppComponent appComponent;

    private ActivityRetainedComponentBuilder(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppActivityRetainedComponent a() {
      return new ActivityRetainedComponent(appComponent);
    }
  }

  /**
   * b(Activity) must be called before a(). Each a() returns a new ActivityComponentImpl tied to
   * the retained component this builder came from.
   */
  private static final class ActivityComponentBuilder implements f.a.b.d.c.a {
    private final AppComponent appComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    private Activity activity;

    private ActivityComponentBuilder(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public ActivityComponentBuilder b(Activity activity) {
      this.activity = f.b.d_2.b(activity);
      return this;
    }

    @Override
    public AppActivityComponent a() {
      f.b.d_2.a(activity, Activity.class);
      return new ActivityComponentImpl(appComponent, activityRetainedComponent, activity);
    }
  }

  /**
   * b(Fragment) must be called before a(). The resulting component keeps the activity component it
   * was built from, so its view models resolve through that activity.
   */
  private static final class FragmentComponentBuilder implements f.a.b.d.c.c_2 {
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
    public AppFragmentComponent a() {
      f.b.d_2.a(fragment, Fragment.class);
      return new FragmentComponentImpl(appComponent, activityRetainedComponent, activityComponentImpl, fragment);
    }

    @Override
    public FragmentComponentBuilder b(Fragment fragment) {
      this.fragment = f.b.d_2.b(fragment);
      return this;
    }
  }

  /**
   * b(SavedStateHandle) must be called before a(). The handle ends up only in OnboardingViewModel.
   */
  private static final class ViewModelComponentBuilder implements f.a.b.d.c.e_2 {
    private final AppComponent appComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    private SavedStateHandle savedStateHandle;

    private ViewModelComponentBuilder(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
    }

    @Override
    public AppViewModelComponent a() {
      f.b.d_2.a(savedStateHandle, SavedStateHandle.class);
      return new ViewModelComponent(appComponent, activityRetainedComponent, savedStateHandle);
    }

    @Override
    public ViewModelComponentBuilder b(SavedStateHandle savedStateHandle) {
      this.savedStateHandle = f.b.d_2.b(savedStateHandle);
      return this;
    }
  }

  /**
   * b(Service) must be called before a().
   */
  private static final class ServiceComponentBuilder implements f.a.b.d.c.d_2 {
    private final AppComponent appComponent;

    private Service service;

    private ServiceComponentBuilder(AppComponent appComponent) {
      this.appComponent = appComponent;
    }

    @Override
    public AppServiceComponent a() {
      f.b.d_2.a(service, Service.class);
      return new ServiceComponentImpl(appComponent, service);
    }

    @Override
    public ServiceComponentBuilder b(Service service) {
      this.service = f.b.d_2.b(service);
      return this;
    }
  }

  /**
   * Holds the MainPresenterImpl provider. MainActivity receives its presenter from here, not from
   * ActivityComponentImpl. Every activity component created through b() on this instance therefore
   * reads the same provider.
   */
  private static final class ActivityRetainedComponent extends AppActivityRetainedComponent {
    private final AppComponent appComponent;

    private final ActivityRetainedComponent activityRetainedComponent = this;

    private h.a.a<Object> lifecycleProvider;

    private h.a.a<MainPresenterImpl> mainPresenterProvider;

    private ActivityRetainedComponent(AppComponent appComponent) {
      this.appComponent = appComponent;

      initialize();

    }

    /**
     * Each call builds a new MainPresenterImpl with its own TripRepository. AuthErrorHandler,
     * SharedPreferences and IntercomPushClient come from the app-level providers.
     */
    private MainPresenterImpl createMainViewModelHolder() {
      return new MainPresenterImpl(appComponent.createNetworkInterceptor(), appComponent.settingsProvider.get(), appComponent.preferencesProvider.get(), appComponent.intercomClientProvider.get());
    }

    /**
     * Ids 0 and 1 must match the cases in ActivityRetainedSwitchingProvider.get().
     */
    private void initialize() {
      this.lifecycleProvider = f.b.b_2.a(new ActivityRetainedSwitchingProvider<Object>(appComponent, activityRetainedComponent, 0));
      this.mainPresenterProvider = f.b.b_2.a(new ActivityRetainedSwitchingProvider<MainPresenterImpl>(appComponent, activityRetainedComponent, 1));
    }

    /**
     * lifecycleProvider is typed Object, so its value is cast on every read.
     */
    @Override
    public f.a.b.a a() {
      return ((f.a.b.a) lifecycleProvider.get());
    }

    @Override
    public f.a.b.d.c.a b() {
      return new ActivityComponentBuilder(appComponent, activityRetainedComponent);
    }

    private static final class ActivityRetainedSwitchingProvider<T> implements h.a.a<T> {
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
        switch (id) {
          case 0:
          return (T) dagger.hilt.android.internal.managers.c_2.a();

          case 1:
          return (T) activityRetainedComponent.createMainViewModelHolder();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * One instance is made per ViewModelComponentBuilder.a() call, and it holds that call's
   * SavedStateHandle. Unlike the app-level providers, the view-model providers here are not
   * wrapped. Every get() on them builds a new view model.
   */
  private static final class ViewModelComponent extends AppViewModelComponent {
    private final AppComponent appComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    private final SavedStateHandle savedStateHandle;

    private final ViewModelComponent viewModelComponent = this;

    private h.a.a<AccountDeactivationViewModel> accountDeactivationViewModelProvider;

    private h.a.a<BeforeYouProceedViewModel> beforeYouProceedViewModelProvider;

    private h.a.a<InvoicesViewModel> invoicesViewModelProvider;

    private h.a.a<OnboardingViewModel> onboardingViewModelProvider;

    private h.a.a<OrdersInfoViewModel> ordersInfoViewModelProvider;

    private h.a.a<PaymentWebViewModel> paymentWebViewModelProvider;

    private h.a.a<ProfileEditViewModel> profileEditViewModelProvider;

    private h.a.a<ReportDamageViewModel> reportDamageViewModelProvider;

    private h.a.a<StationsListViewModel> stationsListViewModelProvider;

    private h.a.a<TripStateIllustrationViewModel> tripStateIllustrationViewModelProvider;

    private h.a.a<TripStatePhysicalDockActionViewModel> tripStatePhysicalDockActionViewModelProvider;

    private h.a.a<TripStateStartingViewModel> tripStateStartingViewModelProvider;

    private h.a.a<TripStateSummaryViewModel> tripStateSummaryViewModelProvider;

    private h.a.a<TripStateVirtualDockActionViewModel> tripStateVirtualDockActionViewModelProvider;

    private h.a.a<TripViewModel> tripViewModelProvider;

    private ViewModelComponent(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent, SavedStateHandle savedStateHandleParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.savedStateHandle = savedStateHandleParam;

      initialize(savedStateHandleParam);

    }

    private AccountDeactivationViewModel createAccountDeactivationViewModel() {
      return new AccountDeactivationViewModel(appComponent.createNetworkInterceptor(), appComponent.userStoreProvider.get
      ());
    }

    private BeforeYouProceedViewModel createBeforeYouProceedViewModel() {
      return new BeforeYouProceedViewModel(appComponent.createNetworkInterceptor(), appComponent.sessionStoreProvider.get
      (), appComponent.userStoreProvider.get());
    }

    private InvoicesViewModel createInvoicesViewModel() {
      return new InvoicesViewModel(appComponent.createNetworkInterceptor());
    }

    private OnboardingViewModel createOnboardingViewModel() {
      // The only view model given this component's SavedStateHandle.
      return new OnboardingViewModel(appComponent.userStoreProvider.get(), this.savedStateHandle, appComponent.settingsProvider.get());
    }

    private OrdersInfoViewModel createOrdersInfoViewModel() {
      return new OrdersInfoViewModel(appComponent.createNetworkInterceptor());
    }

    private ProfileEditViewModel createProfileEditViewModel() {
      return new ProfileEditViewModel(appComponent.createNetworkInterceptor());
    }

    private ReportDamageViewModel createReportDamageViewModel() {
      return new ReportDamageViewModel(appComponent.createNetworkInterceptor(), appComponent.userStoreProvider.get(), appComponent.settingsProvider.get());
    }

    /**
     * This view model and the three trip-state ones below take only StationStore and
     * ResourceProvider. None of them builds a TripRepository.
     */
    private StationsListViewModel createStationsListViewModel() {
      return new StationsListViewModel(appComponent.stationRepositoryProvider.get(), appComponent.sessionStoreProvider.get());
    }

    private TripStateVirtualDockActionViewModel createTripStateVirtualDockActionViewModel() {
      return new TripStateVirtualDockActionViewModel(appComponent.stationRepositoryProvider.get(), appComponent.sessionStoreProvider.get());
    }

    private TripStateStartingViewModel createTripStateStartingViewModel() {
      return new TripStateStartingViewModel(appComponent.stationRepositoryProvider.get(), appComponent.sessionStoreProvider.get());
    }

    private TripStatePhysicalDockActionViewModel createTripStatePhysicalDockActionViewModel() {
      return new TripStatePhysicalDockActionViewModel(appComponent.stationRepositoryProvider.get(), appComponent.sessionStoreProvider.get());
    }

    private TripStateSummaryViewModel createTripStateSummaryViewModel() {
      return new TripStateSummaryViewModel(appComponent.createNetworkInterceptor(), appComponent.stationRepositoryProvider.get(), appComponent.sessionStoreProvider.get(), appComponent.settingsProvider.get());
    }

    /**
     * Takes seven dependencies in the order of the TripViewModel constructor. Only the first is
     * built fresh; the rest come from app-level providers.
     */
    private TripViewModel createTripViewModel() {
      return new TripViewModel(appComponent.createNetworkInterceptor(), appComponent.preferencesProvider.get(), appComponent.userStoreProvider.get(), appComponent.networkInterceptorProvider.get(), appComponent.stationRepositoryProvider.get(), appComponent.settingsProvider.get(), appComponent.sessionStoreProvider.get());
    }

    /**
     * Ids 0 to 14 follow the alphabetical order of the view-model class names. The same order is
     * used by the cases in ViewModelSwitchingProvider.get(), by the map in a() and by
     * getViewModelKeys(). A view model added in one place needs a matching id, case, map entry and
     * key in all four.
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
     * Maps each view model's fully qualified class name to its provider. The 15 passed to b()
     * equals the number of entries added. The raw casts let each typed provider go into a map of
     * ViewModel providers. A view model with no entry here has no provider in this component.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Map<String, h.a.a<ViewModel>> a() {
      return f.b.c_2.<String, h.a.a<ViewModel>>b(15).c("no.talrebex.bysykkel.ui.profile.deactivate.AccountDeactivationViewModel", ((h.a.a) (accountDeactivationViewModelProvider))).c("no.talrebex.bysykkel.ui.onboarding.beforeyouproceed.BeforeYouProceedViewModel", ((h.a.a) (beforeYouProceedViewModelProvider))).c("no.talrebex.bysykkel.ui.profile.payments.InvoicesViewModel", ((h.a.a) (invoicesViewModelProvider))).c("no.talrebex.bysykkel.ui.onboarding.OnboardingViewModel", ((h.a.a) (onboardingViewModelProvider))).c("no.talrebex.bysykkel.ui.profile.payments.OrdersInfoViewModel", ((h.a.a) (ordersInfoViewModelProvider))).c("no.talrebex.bysykkel.ui.payment.PaymentWebViewModel", ((h.a.a) (paymentWebViewModelProvider))).c("no.talrebex.bysykkel.ui.profile.edit.ProfileEditViewModel", ((h.a.a) (profileEditViewModelProvider))).c("no.talrebex.bysykkel.ui.reportdamage.ReportDamageViewModel", ((h.a.a) (reportDamageViewModelProvider))).c("no.talrebex.bysykkel.ui.station.list.StationsListViewModel", ((h.a.a) (stationsListViewModelProvider))).c("no.talrebex.bysykkel.ui.trip.TripStateIllustrationViewModel", ((h.a.a) (tripStateIllustrationViewModelProvider))).c("no.talrebex.bysykkel.ui.trip.TripStatePhysicalDockActionViewModel", ((h.a.a) (tripStatePhysicalDockActionViewModelProvider))).c("no.talrebex.bysykkel.ui.trip.TripStateStartingViewModel", ((h.a.a) (tripStateStartingViewModelProvider))).c("no.talrebex.bysykkel.ui.trip.TripStateSummaryViewModel", ((h.a.a) (tripStateSummaryViewModelProvider))).c("no.talrebex.bysykkel.ui.trip.TripStateVirtualDockActionViewModel", ((h.a.a) (tripStateVirtualDockActionViewModelProvider))).c("no.talrebex.bysykkel.ui.trip.TripViewModel", ((h.a.a) (tripViewModelProvider))).a();
    }

    /**
     * Builds the view model for each id. The comment on each case names its class.
     * PaymentWebViewModel (5) and TripStateIllustrationViewModel (9) are constructed with no
     * arguments.
     */
    private static final class ViewModelSwitchingProvider<T> implements h.a.a<T> {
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
   * Injects activities from the parent components. It has no provider fields of its own.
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

    private ErrorActivity injectErrorActivity2(ErrorActivity instance) {
      ErrorActivity_MembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      return instance;
    }

    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectPresenter(instance, activityRetainedComponent.mainPresenterProvider.get());
      MainActivity_MembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      MainActivity_MembersInjector.injectPreferences(instance, appComponent.preferencesProvider.get());
      return instance;
    }

    private ProfileActivity injectProfileActivity2(ProfileActivity instance) {
      ProfileActivity_MembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      return instance;
    }

    /**
     * Each call passes the view-model key set and a new ViewModelComponentBuilder. The keys must
     * match the map in ViewModelComponent.a().
     */
    @Override
    public f.a.b.d.d.a.c_2 a() {
      return f.a.b.d.d.b_2.a(f.a.b.d.e.b_2.a(appComponent.appContextModule), getViewModelKeys(), new ViewModelComponentBuilder(appComponent, activityRetainedComponent));
    }

    @Override
    public void injectErrorActivity(ErrorActivity activity) {
      injectErrorActivity2(activity);
    }

    @Override
    public void injectMainActivity(MainActivity activity) {
      injectMainActivity2(activity);
    }

    @Override
    public void injectProfileActivity(ProfileActivity activity) {
      injectProfileActivity2(activity);
    }

    @Override
    public f.a.b.d.c.c_2 g() {
      return new FragmentComponentBuilder(appComponent, activityRetainedComponent, activityComponentImpl);
    }

    /**
     * Holds one key per entry of the map in ViewModelComponent.a(), so both hold 15. The two must
     * be kept in step whenever a view model is added or removed.
     */
    public Set<String> getViewModelKeys() {
      return f.b.e_2.<String>c(15).a(AccountDeactivationViewModelKey.provide()).a(BeforeYouProceedViewModelKey.provide()).a(InvoicesViewModelKey.provide()).a(OnboardingViewModelKey.provide()).a(OrdersInfoViewModelKey.provide()).a(PaymentWebViewModelKey.provide()).a(ProfileEditViewModelKey.provide()).a(ReportDamageViewModelKey.provide()).a(StationsListViewModelKey.provide()).a(TripStateIllustrationViewModelKey.provide()).a(TripStatePhysicalDockActionViewModelKey.provide()).a(TripStateStartingViewModelKey.provide()).a(TripStateSummaryViewModelKey.provide()).a(TripStateVirtualDockActionViewModelKey.provide()).a(TripViewModelKey.provide()).b();
    }

    /**
     * This method and injectOnboardingActivity set no members.
     */
    @Override
    public void injectLocationConsentActivity(LocationConsentActivity activity) {
    }

    @Override
    public void injectOnboardingActivity(OnboardingActivity activity) {
    }
  }

  /**
   * Each instance has its own presenter provider fields. Presenters are therefore not shared
   * between fragments injected through different fragment components.
   */
  private static final class FragmentComponentImpl extends AppFragmentComponent {
    private final AppComponent appComponent;

    private final ActivityRetainedComponent activityRetainedComponent;

    private final ActivityComponentImpl activityComponentImpl;

    private final FragmentComponentImpl fragmentComponentImpl = this;

    private h.a.a<PhoneNumberPresenter> phoneNumberPresenterProvider;

    private h.a.a<PhoneVerificationPresenter> phoneVerificationPresenterProvider;

    private h.a.a<PhoneOnboardingPresenter> onboardingPresenterProvider;

    private h.a.a<VehicleListPresenter> vehicleListPresenterProvider;

    private h.a.a<DefaultConsentPresenter> defaultConsentPresenterProvider;

    private h.a.a<ProductsOnboardingPresenter> productsOnboardingPresenterProvider;

    private h.a.a<ProfileInputPresenter> onboardingProfilePresenterProvider;

    private h.a.a<RedeemCodePresenter> redeemCodePresenterProvider;

    private h.a.a<ProductPresenter> productPresenterProvider;

    private h.a.a<ProfilePresenter> profilePresenterProvider;

    private h.a.a<ProfileSettingsPresenter> profileSettingsPresenterProvider;

    private h.a.a<AtmCardPresenter> atmCardPresenterProvider;

    private h.a.a<StationDetailsPresenter> stationDetailsPresenterProvider;

    private h.a.a<StationsMapPresenter> stationsMapPresenterProvider;

    private h.a.a<TripSummaryPresenter> tripSummaryPresenterProvider;

    private FragmentComponentImpl(AppComponent appComponent,
        ActivityRetainedComponent activityRetainedComponent, ActivityComponentImpl activityComponentImpl,
        Fragment fragmentParam) {
      this.appComponent = appComponent;
      this.activityRetainedComponent = activityRetainedComponent;
      this.activityComponentImpl = activityComponentImpl;


      initialize(fragmentParam);

    }

    /**
     * Called directly at injection time, with no provider field. Every StationListFragment
     * injection gets a new StationListPresenter.
     */
    private StationListPresenter createStationListPresenter() {
      return new StationListPresenter(appComponent.networkInterceptorProvider.get(), appComponent.stationRepositoryProvider.get());
    }

    private StationsMapPresenter createStationsMapPresenter() {
      return new StationsMapPresenter(appComponent.createNetworkInterceptor(), appComponent.settingsProvider.get(), appComponent.networkInterceptorProvider.get(), appComponent.stationRepositoryProvider.get());
    }

    private TripSummaryPresenter createTripSummaryPresenter() {
      return new TripSummaryPresenter(appComponent.createNetworkInterceptor(), appComponent.settingsProvider.get());
    }

    private VehicleListPresenter createVehicleListPresenter() {
      return new VehicleListPresenter(appComponent.userStoreProvider.get(), appComponent.createNetworkInterceptor(), appComponent.networkInterceptorProvider.get(), appComponent.stationRepositoryProvider.get(), appComponent.settingsProvider.get());
    }

    private PhoneNumberPresenter createPhoneNumberPresenter() {
      return new PhoneNumberPresenter(appComponent.createNetworkInterceptor());
    }

    private PhoneVerificationPresenter createPhoneVerificationPresenter() {
      return new PhoneVerificationPresenter(appComponent.createNetworkInterceptor());
    }

    /**
     * Each id must match the case in FragmentSwitchingProvider that builds the presenter type of
     * the field it is assigned to.
     */
    private void initialize(final Fragment fragmentParam) {
      this.phoneNumberPresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<PhoneNumberPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 0));
      this.phoneVerificationPresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<PhoneVerificationPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 1));
      this.onboardingPresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<PhoneOnboardingPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 2));
      this.vehicleListPresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<VehicleListPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 3));
      this.defaultConsentPresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<DefaultConsentPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 4));
      this.productsOnboardingPresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<ProductsOnboardingPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 5));
      this.onboardingProfilePresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<ProfileInputPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 6));
      this.redeemCodePresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<RedeemCodePresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 7));
      this.productPresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<ProductPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 8));
      this.profilePresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<ProfilePresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 9));
      this.profileSettingsPresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<ProfileSettingsPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 10));
      this.atmCardPresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<AtmCardPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 11));
      this.stationDetailsPresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<StationDetailsPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 12));
      this.stationsMapPresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<StationsMapPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 13));
      this.tripSummaryPresenterProvider = f.b.b_2.a(new FragmentSwitchingProvider<TripSummaryPresenter>(appComponent, activityRetainedComponent, activityComponentImpl, fragmentComponentImpl, 14));
    }

    private MessagesFragment injectMessagesFragment2(MessagesFragment instance) {
      MessagesFragmentMembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      return instance;
    }

    private PhoneNumberFragment injectPhoneNumberFragment2(PhoneNumberFragment instance) {
      PhoneNumberFragmentMembersInjector.injectPresenter(instance, phoneNumberPresenterProvider.get());
      PhoneNumberFragmentMembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      return instance;
    }

    private PhoneVerificationFragment injectPhoneVerificationFragment2(
        PhoneVerificationFragment instance) {
      PhoneVerificationFragmentMembersInjector.injectPresenter(instance, phoneVerificationPresenterProvider.get());
      PhoneVerificationFragmentMembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      return instance;
    }

    private PhoneOnboardingFragment injectPhoneOnboardingFragment2(PhoneOnboardingFragment instance) {
      PhoneOnboardingFragmentMembersInjector.injectPresenter(instance, onboardingPresenterProvider.get());
      return instance;
    }

    /**
     * LocationConsentFragment receives Analytics through injectDependency and the consent
     * presenter through injectHelper.
     */
    private LocationConsentFragment injectLocationConsentFragment2(LocationConsentFragment instance) {
      LocationConsentFragmentMembersInjector.injectDependency(instance, appComponent.userStoreProvider.get());
      LocationConsentFragmentMembersInjector.injectHelper(instance, defaultConsentPresenterProvider.get());
      return instance;
    }

    private AtmCardFragment injectAtmCardFragment2(AtmCardFragment instance) {
      AtmCardFragmentMembersInjector.injectPresenter(instance, atmCardPresenterProvider.get());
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

    private ProfileFragment injectProfileFragment2(ProfileFragment instance) {
      ProfileFragmentMembersInjector.injectPresenter(instance, profilePresenterProvider.get());
      return instance;
    }

    private ProfileSettingsFragment injectProfileSettingsFragment2(ProfileSettingsFragment instance) {
      ProfileSettingsFragmentMembersInjector.injectPresenter(instance, profileSettingsPresenterProvider.get());
      ProfileSettingsFragmentMembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      ProfileSettingsFragmentMembersInjector.injectPreferences(instance, appComponent.preferencesProvider.get());
      return instance;
    }

    private StationDetailsFragment injectStationDetailsFragment2(StationDetailsFragment instance) {
      StationDetailsFragmentMembersInjector.injectPresenter(instance, stationDetailsPresenterProvider.get());
      return instance;
    }

    private StationListFragment injectStationListFragment2(StationListFragment instance) {
      StationsListMembersInjector.injectPresenter(instance, createStationListPresenter());
      StationsListMembersInjector.injectAnalytics(instance, appComponent.userStoreProvider.get());
      return instance;
    }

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

    private ProductPresenter createProductPresenter() {
      return new ProductPresenter(appComponent.userStoreProvider.get(), appComponent.createNetworkInterceptor(), appComponent.settingsProvider.get());
    }

    private ProfilePresenter createProfilePresenter() {
      return new ProfilePresenter(appComponent.userStoreProvider.get(), appComponent.createNetworkInterceptor());
    }

    private ProfileSettingsPresenter createProfileSettingsPresenter() {
      return new ProfileSettingsPresenter(appComponent.createNetworkInterceptor());
    }

    private StationDetailsPresenter createStationDetailsPresenter() {
      return new StationDetailsPresenter(appComponent.createNetworkInterceptor(), appComponent.networkInterceptorProvider.get(), appComponent.stationRepositoryProvider.get());
    }

    @Override
    public void injectStationDetailsFragment(StationDetailsFragment fragment) {
      injectStationDetailsFragment2(fragment);
    }

    @Override
    public void injectLocationConsentFragment(LocationConsentFragment fragment) {
      injectLocationConsentFragment2(fragment);
    }

    @Override
    public void injectProductFragment(ProductFragment fragment) {
      injectProductFragment2(fragment);
    }

    /**
     * Delegates to the activity component. Fragments thus resolve view models with the same keys,
     * the same app context and a new ViewModelComponentBuilder on each call.
     */
    @Override
    public f.a.b.d.d.a.c_2 a() {
      return activityComponentImpl.a();
    }

    @Override
    public void injectProfileFragment(ProfileFragment fragment) {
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
    public void injectPhoneOnboardingFragment(PhoneOnboardingFragment fragment) {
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
    public void injectPhoneVerificationFragment(PhoneVerificationFragment fragment) {
      injectPhoneVerificationFragment2(fragment);
    }

    @Override
    public void injectProfileSettingsFragment(ProfileSettingsFragment fragment) {
      injectProfileSettingsFragment2(fragment);
    }

    @Override
    public void injectAtmCardFragment(AtmCardFragment fragment) {
      injectAtmCardFragment2(fragment);
    }

    @Override
    public void injectStationListFragment(StationListFragment fragment) {
      injectStationListFragment2(fragment);
    }

    private void FragmentComponentImpl_unused() {
    }
  }
}
