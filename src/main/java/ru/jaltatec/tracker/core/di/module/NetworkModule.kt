/*
 * Wires the HTTP stack in steps. The platform's default hostname check and trust store feed an
 * SSLSocketFactory. Those, together with a logging interceptor, go into one OkHttpClient.
 * Retrofit, built on that client with Gson bodies and RxJava 2 Single results, creates TrackerApi,
 * and the three remote repositories are built on that API, so their requests pass through the
 * interceptor.
 */
package ru.jaltatec.tracker.core.di.module

import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import java.io.IOException
import java.security.KeyStore
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import ru.jaltatec.tracker.core.network.TrackerApi
import ru.jaltatec.tracker.core.utils.Log
import ru.jaltatec.tracker.main.location.repository.LocationRemoteRepository
import ru.jaltatec.tracker.main.repository.MainRemoteRepository
import ru.jaltatec.tracker.main.welcome.repository.WelcomeRemoteRepository

/**
 * The server at [baseUrl]: OkHttp with the platform's TLS checks, Retrofit and the remote repositories.
 */
@Module
class NetworkModule(private val baseUrl: String) {

    @Provides
    internal fun provideHostNameVerifier(): HostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()

    @Provides
    internal fun provideTrustManager(): X509TrustManager {
        // Initialising with a null KeyStore makes the factory use the system's installed CA
        // certificates. first() throws if the platform offers no X509 manager.
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /**
     * The context checks servers through the given manager only, the same instance that
     * provideOkHttpClient passes to OkHttp next to this factory.
     */
    @Provides
    internal fun provideSslSocketFactory(trustManager: X509TrustManager): SSLSocketFactory =
        SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }.socketFactory

    /** Logs every failed call: an error status, or an IOException, which it rethrows. */
    @Provides
    internal fun provideCrashlyticsErrorsInterceptor(): Interceptor = Interceptor { chain ->
        val request = chain.request()
        // An IOException means there is no response at all. It is logged with the method and URL
        // and then rethrown, so the caller's Single still fails.
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            Log.e("Network", "${request.method()} ${request.url()} failed: $e")
            throw e
        }
        // A non-2xx response is only logged and is passed on unchanged. Retrofit then turns it
        // into an HttpException, whose error body BasePresenter.errorMessage reads.
        if (!response.isSuccessful) Log.e("Network", "${request.method()} ${request.url()}: ${response.code()}")
        response
    }

    /**
     * addInterceptor makes this an application interceptor: it sees each call once, outside
     * OkHttp's own redirects and retries.
     */
    @Provides
    internal fun provideOkHttpClient(
        hostnameVerifier: HostnameVerifier,
        trustManager: X509TrustManager,
        sslSocketFactory: SSLSocketFactory,
        interceptor: Interceptor
    ): OkHttpClient = OkHttpClient.Builder()
        .hostnameVerifier(hostnameVerifier)
        .sslSocketFactory(sslSocketFactory, trustManager)
        .addInterceptor(interceptor)
        .build()

    @Provides
    internal fun provideGsonBuilder(): GsonBuilder = GsonBuilder()

    /**
     * Retrofit requires baseUrl to end in "/", and the relative paths in TrackerApi, such as
     * "register", are resolved against it.
     */
    @Provides
    internal fun provideRetrofit(client: OkHttpClient, gsonBuilder: GsonBuilder): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    @Provides
    internal fun provideApi(retrofit: Retrofit): TrackerApi = retrofit.create(TrackerApi::class.java)

    @Provides
    fun provideLocationRemoteRepository(api: TrackerApi) = LocationRemoteRepository(api)

    @Provides
    fun provideMainRemoteRepository(api: TrackerApi) = MainRemoteRepository(api)

    @Provides
    fun provideWelcomeRemoteRepository(api: TrackerApi) = WelcomeRemoteRepository(api)
}
