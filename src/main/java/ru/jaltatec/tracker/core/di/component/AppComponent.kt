/*
 * Declares what the app-wide dependency graph can fill in. Each inject method sets the @Inject
 * fields of one kind of object, and the two init methods return the welcome and location graphs
 * for a module passed in. TrackerApp builds it in onCreate from the network, database and system
 * modules, and services, workers and fragments reach it through TrackerApp.getInstance().
 */
package ru.jaltatec.tracker.core.di.component

import ru.jaltatec.tracker.core.BasePresenter
import ru.jaltatec.tracker.core.di.module.LocationModule
import ru.jaltatec.tracker.core.di.module.WelcomeModule
import ru.jaltatec.tracker.core.workManager.SendDeviceTokenWorker
import ru.jaltatec.tracker.main.app.MessagingService
import ru.jaltatec.tracker.main.app.TrackerApp
import ru.jaltatec.tracker.main.location.GeoFenceHandleService
import ru.jaltatec.tracker.main.location.GeoFenceInitService
import ru.jaltatec.tracker.main.location.TrackingService
import ru.jaltatec.tracker.main.view.MainActivity

interface AppComponent {
    fun inject(basePresenter: BasePresenter<*>)
    fun inject(locServ: TrackingService)
    fun inject(activity: MainActivity)
    fun inject(service: MessagingService)
    fun inject(geoFenceInitService: GeoFenceInitService)
    fun inject(geoFenceHandleService: GeoFenceHandleService)
    fun inject(sendDeviceTokenWorker: SendDeviceTokenWorker)
    fun inject(trackerApp: TrackerApp)
    fun initWelcomeComponent(welcomeModule: WelcomeModule): WelcomeComponent
    fun initLocationComponent(locationModule: LocationModule): LocationComponent
}
