/*
 * Runs as unique work that TrackingService queues after each fix. It reads the unsent rows, posts
 * them in one call, flags them sent and then applies what the answer carries. A new interval goes
 * to Storage, and changed zones are saved and handed to GeoFenceInitService to arm alerts.
 */
package ru.jaltatec.tracker.core.workManager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import javax.inject.Inject
import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.di.module.LocationModule
import ru.jaltatec.tracker.core.network.wrapper.ZoneWrapper
import ru.jaltatec.tracker.main.app.TrackerApp
import ru.jaltatec.tracker.main.location.GeoFenceInitService
import ru.jaltatec.tracker.main.location.repository.LocationLocalRepository
import ru.jaltatec.tracker.main.location.repository.LocationRemoteRepository

/**
 * Sends the unsent locations and takes the server's answer: its interval, and its zones when they changed.
 */
class SendCoordinatesWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    @Inject
    lateinit var locationRemoteRepository: LocationRemoteRepository

    @Inject
    lateinit var locationLocalRepository: LocationLocalRepository

    init {
        TrackerApp.getInstance().appComponent.initLocationComponent(LocationModule()).inject(this)
    }

    override fun doWork(): Result {
        val unsent = locationLocalRepository.getUnsentLocations()
        // With no unsent rows, no call is made.
        if (unsent.isEmpty()) return Result.success()
        val response = try {
            // blockingGet runs the call on this worker thread. On any failure the rows stay unsent
            // and WorkManager retries, so they go out in a later batch.
            locationRemoteRepository.sendCoordinates(unsent.values.toList()).blockingGet()
        } catch (e: Exception) {
            return Result.retry()
        }
        // Only the ids read above are flagged, and only after the server answered, so fixes stored
        // in the meantime stay unsent.
        locationLocalRepository.markSent(unsent.keys)
        // The interval is only saved here. TrackingService reads it the next time it registers for
        // updates.
        response.settings?.interval?.let { Storage.interval = it }
        val zones = response.zones
        // Zones are saved and alerts re-armed only when the answer has zones and their wrapper
        // differs from that of the stored zones. A null zones field keeps the current ones.
        if (zones != null && ZoneWrapper(zones) != ZoneWrapper(locationLocalRepository.getZones())) {
            locationLocalRepository.saveZones(zones)
            GeoFenceInitService.start(applicationContext, zones)
        }
        return Result.success()
    }
}
