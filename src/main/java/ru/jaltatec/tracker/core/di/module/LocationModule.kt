/*
 * Builds the LocationPresenter for the location graph. Its remote and local location repositories
 * and its reactive location provider come from the network, database and system modules of the app
 * graph.
 */
package ru.jaltatec.tracker.core.di.module

import dagger.Module
import dagger.Provides
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider
import ru.jaltatec.tracker.main.location.presenter.LocationPresenter
import ru.jaltatec.tracker.main.location.repository.LocationLocalRepository
import ru.jaltatec.tracker.main.location.repository.LocationRemoteRepository

@Module
class LocationModule {

    @Provides
    fun providesLocationPresenter(
        remote: LocationRemoteRepository,
        local: LocationLocalRepository,
        locationProvider: ReactiveLocationProvider
    ) = LocationPresenter(remote, local, locationProvider)
}
