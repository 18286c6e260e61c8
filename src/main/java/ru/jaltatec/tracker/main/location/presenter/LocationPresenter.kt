/*
 * Feeds the location screen. load shows the stored zones at once, then asks for the last known
 * location and the server's zones, which are saved locally before display. Both subscriptions go
 * into disposables, so detachView cancels them, and each callback checks view, which may already
 * be null.
 */
package ru.jaltatec.tracker.main.location.presenter

import android.annotation.SuppressLint
import android.location.Location
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider
import ru.jaltatec.tracker.core.BasePresenter
import ru.jaltatec.tracker.core.network.data.Zone
import ru.jaltatec.tracker.main.location.repository.LocationLocalRepository
import ru.jaltatec.tracker.main.location.repository.LocationRemoteRepository

/**
 * The screen side, which the presenter calls on the main thread.
 */
interface LocationView {
    fun showLocation(location: Location)
    fun showLocationError(message: String)
    fun showZones(zones: List<Zone>)
    fun showError(message: String)
}

class LocationPresenter(
    private val remote: LocationRemoteRepository,
    private val local: LocationLocalRepository,
    private val locationProvider: ReactiveLocationProvider
) : BasePresenter<LocationView>() {

    @SuppressLint("MissingPermission")
    fun load() {
        view?.showZones(local.getZones())
        // lastKnownLocation has no subscribeOn. Its results and errors are moved to the main
        // thread before reaching the view.
        disposables.add(locationProvider.lastKnownLocation
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.showLocation(it) }, { view?.showLocationError(errorMessage(it)) }))
        disposables.add(remote.getZones()
            .map { it.zones.orEmpty() }
            .doOnSuccess { local.saveZones(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ view?.showZones(it) }, { view?.showError(errorMessage(it)) }))
    }
}
