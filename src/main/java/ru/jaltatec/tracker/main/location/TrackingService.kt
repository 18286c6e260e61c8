/*
 * A foreground service that asks the GPS provider for fixes on the main looper, no more often than
 * Storage.interval and with no distance filter. Each fix is written to the locations table and a
 * unique "sendCoordinates" SendCoordinatesWorker is queued to post the unsent rows. Updates are
 * removed again in onDestroy.
 */
package ru.jaltatec.tracker.main.location

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import javax.inject.Inject
import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.utils.NotificationUtils
import ru.jaltatec.tracker.core.workManager.SendCoordinatesWorker
import ru.jaltatec.tracker.main.app.TrackerApp
import ru.jaltatec.tracker.main.location.repository.LocationLocalRepository
import ru.jaltatec.tracker.main.location.repository.LocationRemoteRepository

/**
 * Collects a location every Storage.interval in the foreground; each one is stored, then sent by
 * SendCoordinatesWorker.
 */
class TrackingService : Service(), LocationListener {
    @Inject
    lateinit var localRepository: LocationLocalRepository

    @Inject
    lateinit var remoteRepository: LocationRemoteRepository

    /**
     * The location manager is looked up on each access rather than held, and
     * requestLocationUpdates and removeUpdates get the same system service.
     */
    private val locationManager get() = getSystemService(LOCATION_SERVICE) as LocationManager

    override fun onCreate() {
        super.onCreate()
        // Injection happens in onCreate, which runs once before the first onStartCommand.
        TrackerApp.getInstance().appComponent.inject(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notifications = NotificationUtils(this)
        // The service goes to the foreground first, so the notification shows even when it stops
        // right after.
        startForeground(NotificationUtils.trackingNotificationId, notifications.getTrackingServiceNotification())
        // Without fine location, requesting GPS updates throws SecurityException, so the user is
        // told and the service stops.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notifications.showLocationPermissionDenied()
            stopSelf()
            return START_NOT_STICKY
        }
        try {
            // minTime is Storage.interval as read now, 60000 ms by default, so a fix arrives about
            // once a minute at most. A minDistance of 0 means movement does not filter fixes. A
            // later start registers the same listener again, which replaces it with the new
            // interval.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Storage.interval, 0f, this, Looper.getMainLooper())
        } catch (e: RuntimeException) {
            notifications.showLocationCollectError()
            stopSelf()
            return START_NOT_STICKY
        }
        // If the system kills the service, it is restarted with a null intent and registers for
        // updates again.
        return START_STICKY
    }

    override fun onLocationChanged(location: Location) {
        localRepository.saveLocation(location)
        // With KEEP, a new fix adds no work while a send is pending or running. Its row stays
        // unsent until a later fix queues another send.
        WorkManager.getInstance(this)
            .enqueueUniqueWork("sendCoordinates", ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(SendCoordinatesWorker::class.java))
    }

    override fun onDestroy() {
        // The listener is removed before super.onDestroy, so no fix arrives for a destroyed
        // service.
        locationManager.removeUpdates(this)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?) = null
}
