/*
 * Sets the app up in onCreate. It records the instance for the static getInstance, opens Storage,
 * constructs NotificationUtils, builds the dependency graph and injects itself. As a
 * Configuration.Provider it also gives WorkManager a default configuration.
 */
package ru.jaltatec.tracker.main.app

import android.app.Application
import androidx.work.Configuration
import com.google.firebase.analytics.FirebaseAnalytics
import ru.jaltatec.tracker.R
import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.di.component.AppComponent
import ru.jaltatec.tracker.core.di.component.DaggerAppComponent
import ru.jaltatec.tracker.core.di.module.DatabaseModule
import ru.jaltatec.tracker.core.di.module.NetworkModule
import ru.jaltatec.tracker.core.di.module.SystemModule
import ru.jaltatec.tracker.core.utils.NotificationUtils

class TrackerApp : Application(), Configuration.Provider {
    lateinit var appComponent: AppComponent
    val firebaseAnalytics: FirebaseAnalytics by lazy { FirebaseAnalytics.getInstance(this) }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // instance is set first. getInstance called before this line throws, because the property
        // is lateinit.
        instance = this
        // Storage must be ready before anything reads code, token or interval, and the graph's
        // repositories read them.
        Storage.init(this)
        // The object is constructed and not kept, so only its constructor's effects matter.
        NotificationUtils(this)
        // The network module takes the server URL from resources. The database and system modules
        // take the application as their context.
        appComponent = DaggerAppComponent.builder()
            .networkModule(NetworkModule(getString(R.string.server_url)))
            .databaseModule(DatabaseModule(this))
            .systemModule(SystemModule(this))
            .build()
        appComponent.inject(this)
    }

    companion object {
        private lateinit var instance: TrackerApp

        fun getInstance() = instance
    }
}
