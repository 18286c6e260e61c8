/*
 * Checks the location screen: the presenter's zones and position, the history list, and the map's
 * scaling. Device replaces the location provider with a fixed last known location. tracking builds
 * a TrackingService only to reach the repositories the graph injected into it, so the presenter,
 * the history list and the test all use the same local store.
 */
package ru.jaltatec.tracker

import android.content.Context
import android.location.Location
import android.view.View
import android.widget.ListView
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import pl.charmas.android.reactivelocation2.ReactiveLocationProvider
import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.network.data.Coordinate
import ru.jaltatec.tracker.core.network.data.Zone
import ru.jaltatec.tracker.main.location.TrackingService
import ru.jaltatec.tracker.main.location.presenter.LocationPresenter
import ru.jaltatec.tracker.main.location.presenter.LocationView
import ru.jaltatec.tracker.main.view.MainActivity
import ru.jaltatec.tracker.main.view.ui.LocationHistoryListFragment
import ru.jaltatec.tracker.main.view.ui.LocationHistoryMapFragment.TrackView

class LocationScreenTest : AppTest() {
    /** Stands for the device: its last known location. */
    class Device(context: Context, private val location: Location) : ReactiveLocationProvider(context) {
        /**
         * Emits one location and completes.
         */
        override fun getLastKnownLocation(): Observable<Location> = Observable.just(location)
    }

    /** The repositories the graph hands the tracking service. */
    private fun tracking() = Robolectric.buildService(TrackingService::class.java).create().get()

    @Test
    fun presenterShowsTheLocationAndTheServersZones() {
        Storage.code = "DEMO-1"
        answer("""{"zones":$ZONES}""")
        // create runs onCreate, where the service is injected.
        val service = tracking()
        val here = location(55.75, 37.61, 1)
        val shown = mutableListOf<Any>()
        val presenter = LocationPresenter(service.remoteRepository, service.localRepository, Device(app, here))
        presenter.attachView(object : LocationView {
            override fun showLocation(location: Location) { shown.add(location) }
            override fun showLocationError(message: String) { shown.add(message) }
            override fun showZones(zones: List<Zone>) { shown.add(zones) }
            override fun showError(message: String) { shown.add(message) }
        })
        presenter.load()
        // Three calls are expected: the cached zones, the location and the server's zones.
        waitFor { shown.size == 3 }

        // The local cache is empty at first, so the first call shows no zones.
        assertEquals(emptyList<Zone>(), shown[0])
        assertTrue(here in shown)
        // The server's zones come last and are also saved locally.
        assertEquals(zones, shown.last())
        assertEquals(zones, service.localRepository.getZones())
        // The presenter fetches zones for the stored code.
        assertEquals("/zones?code=DEMO-1", server.takeRequest().path)
    }

    @Test
    fun historyListsTheLocationsNewestFirst() {
        Storage.code = "DEMO-1"
        val local = tracking().localRepository
        // Times of 1000 and 2000 ms make the second location the newest.
        local.saveLocation(location(55.0, 37.0, 1_000))
        local.saveLocation(location(56.0, 38.0, 2_000))
        // With a code stored, the activity opens on the location screen, which holds the history
        // button.
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        activity.findViewById<View>(R.id.history)!!.performClick()
        waitFor { activity.fragmentManager.findFragmentById(R.id.container) is LocationHistoryListFragment }

        val list = activity.fragmentManager.findFragmentById(R.id.container).view as ListView
        assertEquals(2, list.count)
        // The first row is the newest location, at 56, 38.
        assertTrue(list.getItemAtPosition(0).toString().endsWith("56.00000, 38.00000"))
    }

    @Test
    fun mapScalesTheTrackToItsBounds() {
        val track = listOf(Coordinate(55.0, 37.0, 1), Coordinate(56.0, 38.0, 2))
        val points = TrackView.scale(track, 200f, 100f, 0f)
        // Spans of 1 degree on each axis give a scale of min(200, 100) = 100, centred at left 50
        // and top 0, so the points are (50,100) and (150,0).
        assertEquals(listOf(50f, 100f, 150f, 0f), points.flatMap { listOf(it.x, it.y) })
        val single = TrackView.scale(track.take(1), 200f, 100f, 10f)
        // One point has no span, so its scale is 0 and it lands at the centre (100,50) whatever
        // the margin.
        assertEquals(listOf(100f, 50f), single.flatMap { listOf(it.x, it.y) })
    }
}
