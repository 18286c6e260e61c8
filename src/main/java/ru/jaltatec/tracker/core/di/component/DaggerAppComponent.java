/*
 * Wires the app's object graph: it builds one provider chain from the network, database and system
 * modules, then hands the resulting repositories and presenters to services, workers, activities
 * and fragments through the inject methods. Network objects form a chain in which the hostname
 * verifier, trust manager, SSL socket factory and crash interceptor feed the OkHttp client, which
 * with the Gson builder feeds Retrofit, then the API, then the remote repositories. All providers
 * except the location provider are wrapped in DoubleCheck, so each object is created on its first
 * request and then reused. The Welcome and Location subcomponents read these same fields, so they
 * see the same repository instances.
 */
package ru.jaltatec.tracker.core.di.component;

import com.google.gson.GsonBuilder;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import pl.charmas.android.reactivelocation2.ReactiveLocationProvider;

import retrofit2.Retrofit;

import ru.jaltatec.tracker.core.BasePresenter;
import ru.jaltatec.tracker.core.db.AppDB;
import ru.jaltatec.tracker.core.di.module.DatabaseModule;
import ru.jaltatec.tracker.core.di.module.DatabaseModule_ProvideLocationLocalRepositoryFactory;
import ru.jaltatec.tracker.core.di.module.DatabaseModule_ProvidesDbFactory;
import ru.jaltatec.tracker.core.di.module.DatabaseModule_ProvidesWelcomeLocalRepositoryFactory;
import ru.jaltatec.tracker.core.di.module.LocationModule;
import ru.jaltatec.tracker.core.di.module.LocationModule_ProvidesLocationPresenterFactory;
import ru.jaltatec.tracker.core.di.module.NetworkModule;
import ru.jaltatec.tracker.core.di.module.NetworkModule_ProvideApi$app_TrackerMoscowReleaseFactory;
import ru.jaltatec.tracker.core.di.module.NetworkModule_ProvideCrashlyticsErrorsInterceptor$app_TrackerMoscowReleaseFactory;
import ru.jaltatec.tracker.core.di.module.NetworkModule_ProvideGsonBuilder$app_TrackerMoscowReleaseFactory;
import ru.jaltatec.tracker.core.di.module.NetworkModule_ProvideHostNameVerifier$app_TrackerMoscowReleaseFactory;
import ru.jaltatec.tracker.core.di.module.NetworkModule_ProvideLocationRemoteRepositoryFactory;
import ru.jaltatec.tracker.core.di.module.NetworkModule_ProvideMainRemoteRepositoryFactory;
import ru.jaltatec.tracker.core.di.module.NetworkModule_ProvideOkHttpClient$app_TrackerMoscowReleaseFactory;
import ru.jaltatec.tracker.core.di.module.NetworkModule_ProvideRetrofit$app_TrackerMoscowReleaseFactory;
import ru.jaltatec.tracker.core.di.module.NetworkModule_ProvideSslSocketFactory$app_TrackerMoscowReleaseFactory;
import ru.jaltatec.tracker.core.di.module.NetworkModule_ProvideTrustManager$app_TrackerMoscowReleaseFactory;
import ru.jaltatec.tracker.core.di.module.NetworkModule_ProvideWelcomeRemoteRepositoryFactory;
import ru.jaltatec.tracker.core.di.module.SystemModule;
import ru.jaltatec.tracker.core.di.module.SystemModule_ProvidesLocationProviderFactory;
import ru.jaltatec.tracker.core.di.module.WelcomeModule;
import ru.jaltatec.tracker.core.di.module.WelcomeModule_ProvidesWelcomePresenterFactory;
import ru.jaltatec.tracker.core.network.TrackerApi;
import ru.jaltatec.tracker.core.workManager.GeoFenceTriggerWorker;
import ru.jaltatec.tracker.core.workManager.GeoFenceTriggerWorker_MembersInjector;
import ru.jaltatec.tracker.core.workManager.SendCoordinatesWorker;
import ru.jaltatec.tracker.core.workManager.SendCoordinatesWorker_MembersInjector;
import ru.jaltatec.tracker.core.workManager.SendDeviceTokenWorker;
import ru.jaltatec.tracker.core.workManager.SendDeviceTokenWorker_MembersInjector;
import ru.jaltatec.tracker.main.app.MessagingService;
import ru.jaltatec.tracker.main.app.MessagingService_MembersInjector;
import ru.jaltatec.tracker.main.app.TrackerApp;
import ru.jaltatec.tracker.main.location.GeoFenceHandleService;
import ru.jaltatec.tracker.main.location.GeoFenceInitService;
import ru.jaltatec.tracker.main.location.TrackingService;
import ru.jaltatec.tracker.main.location.TrackingService_MembersInjector;
import ru.jaltatec.tracker.main.location.presenter.LocationPresenter;
import ru.jaltatec.tracker.main.location.repository.LocationLocalRepository;
import ru.jaltatec.tracker.main.location.repository.LocationRemoteRepository;
import ru.jaltatec.tracker.main.repository.MainRemoteRepository;
import ru.jaltatec.tracker.main.view.LocationFragment;
import ru.jaltatec.tracker.main.view.LocationFragment_MembersInjector;
import ru.jaltatec.tracker.main.view.MainActivity;
import ru.jaltatec.tracker.main.view.MainActivity_MembersInjector;
import ru.jaltatec.tracker.main.view.ui.LocationHistoryListFragment;
import ru.jaltatec.tracker.main.view.ui.LocationHistoryListFragment_MembersInjector;
import ru.jaltatec.tracker.main.view.ui.LocationHistoryMapFragment;
import ru.jaltatec.tracker.main.view.ui.LocationHistoryMapFragment_MembersInjector;
import ru.jaltatec.tracker.main.welcome.DeeplinkActivationFragment;
import ru.jaltatec.tracker.main.welcome.DeeplinkActivationFragment_MembersInjector;
import ru.jaltatec.tracker.main.welcome.EnterCodeFragment;
import ru.jaltatec.tracker.main.welcome.EnterCodeFragment_MembersInjector;
import ru.jaltatec.tracker.main.welcome.WelcomePresenter;
import ru.jaltatec.tracker.main.welcome.repository.WelcomeLocalRepository;
import ru.jaltatec.tracker.main.welcome.repository.WelcomeRemoteRepository;

/**
 * Holds one provider per binding as a field so that injectors and the inner subcomponent classes
 * can all reach the same cached instances.
 */
public final class DaggerAppComponent implements AppComponent {

  private Provider<Interceptor> provideCrashlyticsErrorsInterceptor$app_TrackerMoscowReleaseProvider;

  private Provider<HostnameVerifier> provideHostNameVerifier$app_TrackerMoscowReleaseProvider;

  /**
   * Shared by the SSL socket factory and the OkHttp client, so both receive the same
   * X509TrustManager instance.
   */
  private Provider<X509TrustManager> provideTrustManager$app_TrackerMoscowReleaseProvider;

  private Provider<SSLSocketFactory> provideSslSocketFactory$app_TrackerMoscowReleaseProvider;

  private Provider<OkHttpClient> provideOkHttpClient$app_TrackerMoscowReleaseProvider;

  private Provider<GsonBuilder> provideGsonBuilder$app_TrackerMoscowReleaseProvider;

  private Provider<Retrofit> provideRetrofit$app_TrackerMoscowReleaseProvider;

  private Provider<TrackerApi> provideApi$app_TrackerMoscowReleaseProvider;

  private Provider<LocationRemoteRepository> provideLocationRemoteRepositoryProvider;

  private Provider<MainRemoteRepository> provideMainRemoteRepositoryProvider;

  /**
   * The database provider feeds both the location and welcome local repositories, so both are
   * built from one AppDB instance.
   */
  private Provider<AppDB> providesDbProvider;

  private Provider<LocationLocalRepository> provideLocationLocalRepositoryProvider;

  private Provider<WelcomeLocalRepository> providesWelcomeLocalRepositoryProvider;

  private Provider<WelcomeRemoteRepository> provideWelcomeRemoteRepositoryProvider;

  /**
   * Not wrapped in DoubleCheck, so each get() goes back to the system module factory instead of
   * returning a cached ReactiveLocationProvider.
   */
  private Provider<ReactiveLocationProvider> providesLocationProvider;

  /**
   * Private, so instances come only from Builder.build(), which has already checked that all three
   * modules are present.
   */
  private DaggerAppComponent(
      NetworkModule networkModuleParam,
      DatabaseModule databaseModuleParam,
      SystemModule systemModuleParam) {

    initialize(networkModuleParam, databaseModuleParam, systemModuleParam);
  }

  /**
   * Every module must be set on the returned builder before build() is called.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters: each provider must already be stored in its field before a later
   * factory reads that field, or the factory would receive null. Several fields are assigned
   * inside the argument lists so that a dependency is stored at the moment it is first passed on.
   * No module method runs here; DoubleCheck defers each call until the first get().
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final NetworkModule networkModuleParam,
      final DatabaseModule databaseModuleParam,
      final SystemModule systemModuleParam) {
    // The database provider is assigned inside this argument, so providesDbProvider is already set
    // when the welcome local repository reads it later in this method.
    this.provideLocationLocalRepositoryProvider =
        DoubleCheck.provider(
            DatabaseModule_ProvideLocationLocalRepositoryFactory.create(
                databaseModuleParam,
                this.providesDbProvider =
                    DoubleCheck.provider(DatabaseModule_ProvidesDbFactory.create(databaseModuleParam))));
    this.provideHostNameVerifier$app_TrackerMoscowReleaseProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideHostNameVerifier$app_TrackerMoscowReleaseFactory.create(
                networkModuleParam));
    // The trust manager provider is created and stored inside this call, so the OkHttp client can
    // reuse the same provider a few steps later.
    this.provideSslSocketFactory$app_TrackerMoscowReleaseProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideSslSocketFactory$app_TrackerMoscowReleaseFactory.create(
                networkModuleParam,
                this.provideTrustManager$app_TrackerMoscowReleaseProvider =
                    DoubleCheck.provider(
                        NetworkModule_ProvideTrustManager$app_TrackerMoscowReleaseFactory.create(
                            networkModuleParam))));
    this.provideCrashlyticsErrorsInterceptor$app_TrackerMoscowReleaseProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideCrashlyticsErrorsInterceptor$app_TrackerMoscowReleaseFactory.create(
                networkModuleParam));
    // Reads four fields set by the assignments just above; moving this statement above any of them
    // would pass a null provider.
    this.provideOkHttpClient$app_TrackerMoscowReleaseProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideOkHttpClient$app_TrackerMoscowReleaseFactory.create(
                networkModuleParam,
                this.provideHostNameVerifier$app_TrackerMoscowReleaseProvider,
                this.provideTrustManager$app_TrackerMoscowReleaseProvider,
                this.provideSslSocketFactory$app_TrackerMoscowReleaseProvider,
                this.provideCrashlyticsErrorsInterceptor$app_TrackerMoscowReleaseProvider));
    this.provideGsonBuilder$app_TrackerMoscowReleaseProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideGsonBuilder$app_TrackerMoscowReleaseFactory.create(
                networkModuleParam));
    // Builds the chain from the inside out: Retrofit (from the OkHttp client and Gson builder) is
    // stored first, then the API built on it, then the location remote repository built on the
    // API. After this statement both Retrofit and the API providers are set for the statements
    // that follow.
    this.provideLocationRemoteRepositoryProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideLocationRemoteRepositoryFactory.create(
                networkModuleParam,
                this.provideApi$app_TrackerMoscowReleaseProvider =
                    DoubleCheck.provider(
                        NetworkModule_ProvideApi$app_TrackerMoscowReleaseFactory.create(
                            networkModuleParam,
                            this.provideRetrofit$app_TrackerMoscowReleaseProvider =
                                DoubleCheck.provider(
                                    NetworkModule_ProvideRetrofit$app_TrackerMoscowReleaseFactory.create(
                                        networkModuleParam,
                                        this
                                            .provideOkHttpClient$app_TrackerMoscowReleaseProvider,
                                        this.provideGsonBuilder$app_TrackerMoscowReleaseProvider))))));
    // Shares the API provider stored by the previous statement, so the main and location remote
    // repositories use one TrackerApi instance.
    this.provideMainRemoteRepositoryProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideMainRemoteRepositoryFactory.create(
                networkModuleParam, this.provideApi$app_TrackerMoscowReleaseProvider));
    // Depends on providesDbProvider having been set by the first statement of this method.
    this.providesWelcomeLocalRepositoryProvider =
        DoubleCheck.provider(
            DatabaseModule_ProvidesWelcomeLocalRepositoryFactory.create(
                databaseModuleParam, this.providesDbProvider));
    this.provideWelcomeRemoteRepositoryProvider =
        DoubleCheck.provider(
            NetworkModule_ProvideWelcomeRemoteRepositoryFactory.create(
                networkModuleParam, this.provideApi$app_TrackerMoscowReleaseProvider));
    // Left uncached, so a caller that asks twice may get two different location provider objects.
    this.providesLocationProvider =
        SystemModule_ProvidesLocationProviderFactory.create(systemModuleParam);
  }

  /**
   * Injects nothing; the call returns without touching the presenter.
   */
  @Override
  public void inject(BasePresenter basePresenter) {}

  @Override
  public void inject(TrackingService locServ) {
    // Sets both the local and remote location repositories on the service.
    injectTrackingService(locServ);
  }

  @Override
  public void inject(MainActivity activity) {
    injectMainActivity(activity);
  }

  @Override
  public void inject(MessagingService service) {
    injectMessagingService(service);
  }

  /**
   * The geofence init and handle services get no fields from this component; both methods return
   * at once.
   */
  @Override
  public void inject(GeoFenceInitService geoFenceInitService) {}

  @Override
  public void inject(GeoFenceHandleService geoFenceHandleService) {}

  @Override
  public void inject(SendDeviceTokenWorker sendDeviceTokenWorker) {
    injectSendDeviceTokenWorker(sendDeviceTokenWorker);
  }

  /**
   * Injects nothing into the application object.
   */
  @Override
  public void inject(TrackerApp trackerApp) {}

  /**
   * Each call builds a new subcomponent with its own cached presenter, so fragments share a
   * presenter only when they are injected by the same WelcomeComponent instance. A null module
   * throws NullPointerException.
   */
  @Override
  public WelcomeComponent initWelcomeComponent(WelcomeModule welcomeModule) {
    Preconditions.checkNotNull(welcomeModule);
    return new WelcomeComponentImpl(welcomeModule);
  }

  /**
   * As with the welcome subcomponent, each call gives a new LocationComponent with its own cached
   * presenter; the repositories it hands out are still the parent's shared instances.
   */
  @Override
  public LocationComponent initLocationComponent(LocationModule locationModule) {
    Preconditions.checkNotNull(locationModule);
    return new LocationComponentImpl(locationModule);
  }

  /**
   * The first get() on each provider may create the whole chain behind it, for example the
   * database or the OkHttp client and Retrofit.
   */
  private TrackingService injectTrackingService(TrackingService instance) {
    TrackingService_MembersInjector.injectLocalRepository(
        instance, provideLocationLocalRepositoryProvider.get());
    TrackingService_MembersInjector.injectRemoteRepository(
        instance, provideLocationRemoteRepositoryProvider.get());
    return instance;
  }

  private MainActivity injectMainActivity(MainActivity instance) {
    // The activity, MessagingService and SendDeviceTokenWorker all receive the same cached
    // MainRemoteRepository.
    MainActivity_MembersInjector.injectMainRemoteRepository(
        instance, provideMainRemoteRepositoryProvider.get());
    return instance;
  }

  private MessagingService injectMessagingService(MessagingService instance) {
    MessagingService_MembersInjector.injectMainRemoteRepository(
        instance, provideMainRemoteRepositoryProvider.get());
    return instance;
  }

  private SendDeviceTokenWorker injectSendDeviceTokenWorker(SendDeviceTokenWorker instance) {
    SendDeviceTokenWorker_MembersInjector.injectRepository(
        instance, provideMainRemoteRepositoryProvider.get());
    return instance;
  }

  /**
   * Collects the three modules, none of which has a default, so each setter must be called before
   * build().
   */
  public static final class Builder {
    private NetworkModule networkModule;

    private DatabaseModule databaseModule;

    private SystemModule systemModule;

    private Builder() {}

    public Builder networkModule(NetworkModule networkModule) {
      // Rejects null at once with NullPointerException, so a missing module shows up at the call
      // that passed it.
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    public Builder databaseModule(DatabaseModule databaseModule) {
      this.databaseModule = Preconditions.checkNotNull(databaseModule);
      return this;
    }

    public Builder systemModule(SystemModule systemModule) {
      this.systemModule = Preconditions.checkNotNull(systemModule);
      return this;
    }

    /**
     * A module that was never set makes checkBuilderRequirement throw IllegalStateException naming
     * that module's class, so no half-configured component is created.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(networkModule, NetworkModule.class);
      Preconditions.checkBuilderRequirement(databaseModule, DatabaseModule.class);
      Preconditions.checkBuilderRequirement(systemModule, SystemModule.class);
      return new DaggerAppComponent(networkModule, databaseModule, systemModule);
    }
  }

  /**
   * A non-static inner class, so it reads the parent's provider fields through
   * DaggerAppComponent.this and shares its cached repositories.
   */
  private final class WelcomeComponentImpl implements WelcomeComponent {
    private Provider<WelcomePresenter> providesWelcomePresenterProvider;

    private WelcomeComponentImpl(WelcomeModule welcomeModuleParam) {

      initialize(welcomeModuleParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final WelcomeModule welcomeModuleParam) {
      // The presenter is cached per subcomponent; its repository providers are the parent's, so
      // the presenter works on the same local and remote repository objects as the rest of the
      // app.
      this.providesWelcomePresenterProvider =
          DoubleCheck.provider(
              WelcomeModule_ProvidesWelcomePresenterFactory.create(
                  welcomeModuleParam,
                  DaggerAppComponent.this.providesWelcomeLocalRepositoryProvider,
                  DaggerAppComponent.this.provideWelcomeRemoteRepositoryProvider));
    }

    @Override
    public void inject(EnterCodeFragment welcomeFragment) {
      injectEnterCodeFragment(welcomeFragment);
    }

    @Override
    public void inject(DeeplinkActivationFragment deeplinkActivationFragment) {
      injectDeeplinkActivationFragment(deeplinkActivationFragment);
    }

    private EnterCodeFragment injectEnterCodeFragment(EnterCodeFragment instance) {
      // EnterCodeFragment and DeeplinkActivationFragment injected by one WelcomeComponent receive
      // the same WelcomePresenter.
      EnterCodeFragment_MembersInjector.injectPresenter(
          instance, providesWelcomePresenterProvider.get());
      return instance;
    }

    private DeeplinkActivationFragment injectDeeplinkActivationFragment(
        DeeplinkActivationFragment instance) {
      DeeplinkActivationFragment_MembersInjector.injectPresenter(
          instance, providesWelcomePresenterProvider.get());
      return instance;
    }
  }

  /**
   * An inner class like the welcome one; only the presenter is cached here, and every repository
   * it hands out comes from the parent's providers.
   */
  private final class LocationComponentImpl implements LocationComponent {
    private Provider<LocationPresenter> providesLocationPresenterProvider;

    private LocationComponentImpl(LocationModule locationModuleParam) {

      initialize(locationModuleParam);
    }

    @SuppressWarnings("unchecked")
    private void initialize(final LocationModule locationModuleParam) {
      // Combines the parent's cached remote and local location repositories with the uncached
      // location provider, which is read only once, when this presenter is first built.
      this.providesLocationPresenterProvider =
          DoubleCheck.provider(
              LocationModule_ProvidesLocationPresenterFactory.create(
                  locationModuleParam,
                  DaggerAppComponent.this.provideLocationRemoteRepositoryProvider,
                  DaggerAppComponent.this.provideLocationLocalRepositoryProvider,
                  DaggerAppComponent.this.providesLocationProvider));
    }

    @Override
    public void inject(SendCoordinatesWorker worker) {
      injectSendCoordinatesWorker(worker);
    }

    @Override
    public void inject(GeoFenceTriggerWorker worker) {
      injectGeoFenceTriggerWorker(worker);
    }

    @Override
    public void inject(LocationFragment fragment) {
      injectLocationFragment(fragment);
    }

    @Override
    public void inject(LocationHistoryListFragment fragment) {
      injectLocationHistoryListFragment(fragment);
    }

    @Override
    public void inject(LocationHistoryMapFragment fragment) {
      injectLocationHistoryMapFragment(fragment);
    }

    /**
     * The worker receives the same repository instances as TrackingService and the history
     * fragments, because all of them read the parent's providers.
     */
    private SendCoordinatesWorker injectSendCoordinatesWorker(SendCoordinatesWorker instance) {
      SendCoordinatesWorker_MembersInjector.injectLocationRemoteRepository(
          instance, DaggerAppComponent.this.provideLocationRemoteRepositoryProvider.get());
      SendCoordinatesWorker_MembersInjector.injectLocationLocalRepository(
          instance, DaggerAppComponent.this.provideLocationLocalRepositoryProvider.get());
      return instance;
    }

    /**
     * Only the remote repository is set on this worker; it gets no local repository.
     */
    private GeoFenceTriggerWorker injectGeoFenceTriggerWorker(GeoFenceTriggerWorker instance) {
      GeoFenceTriggerWorker_MembersInjector.injectLocationRemoteRepository(
          instance, DaggerAppComponent.this.provideLocationRemoteRepositoryProvider.get());
      return instance;
    }

    private LocationFragment injectLocationFragment(LocationFragment instance) {
      // Fragments injected by the same LocationComponent share this presenter; a new
      // LocationComponent yields a new one.
      LocationFragment_MembersInjector.injectPresenter(instance, providesLocationPresenterProvider.get());
      return instance;
    }

    private LocationHistoryListFragment injectLocationHistoryListFragment(
        LocationHistoryListFragment instance) {
      // The history list and map fragments skip the presenter and read the shared local repository
      // directly.
      LocationHistoryListFragment_MembersInjector.injectLocationLocalRepository(
          instance, DaggerAppComponent.this.provideLocationLocalRepositoryProvider.get());
      return instance;
    }

    private LocationHistoryMapFragment injectLocationHistoryMapFragment(
        LocationHistoryMapFragment instance) {
      LocationHistoryMapFragment_MembersInjector.injectLocationLocalRepository(
          instance, DaggerAppComponent.this.provideLocationLocalRepositoryProvider.get());
      return instance;
    }
  }
}
