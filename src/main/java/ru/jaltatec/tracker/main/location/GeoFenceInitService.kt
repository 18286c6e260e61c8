/*
 * Takes the zone list as JSON in its start intent and registers one LocationManager proximity
 * alert per zone, each pointing at GeoFenceHandleService. SendCoordinatesWorker calls start when
 * the server's zones change. The service then goes to the foreground, checks the fine-location
 * permission, arms the alerts and stops itself.
 */
package ru.jaltatec.tracker.main.location

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import ru.jaltatec.tracker.core.network.data.Zone
import ru.jaltatec.tracker.core.network.wrapper.ZoneWrapper
import ru.jaltatec.tracker.core.utils.NotificationUtils

/**
 * Arms one proximity alert per zone of its intent; each alert starts GeoFenceHandleService.
 */
class GeoFenceInitService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notifications = NotificationUtils(this)
        // A service started with startForegroundService must call startForeground soon or the
        // system ends the app. Doing it before the permission check covers both paths.
        startForeground(NotificationUtils.geoFenceNotificationId, notifications.getGeoFenceServiceNotification())
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            notifications.showLocationPermissionDenied()
        } else {
            // A null intent or a missing extra gives fromJson a null string, which returns null,
            // so no alerts are armed.
            val zones = Gson().fromJson(intent?.getStringExtra(EXTRA_ZONES), ZoneWrapper::class.java)?.zones.orEmpty()
            val locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
            zones.forEach {
                // An expiration of -1 keeps each alert until it is removed. The radius in metres
                // is narrowed to Float.
                locationManager.addProximityAlert(
                    it.latitude, it.longitude, it.radius.toFloat(), -1, GeoFenceHandleService.pendingIntent(this, it.id)
                )
            }
        }
        // stopSelf(startId) lets a newer start with another zone list still run.
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?) = null

    companion object {
        private const val EXTRA_ZONES = "zones"

        /**
         * The zones travel as JSON of a ZoneWrapper because a List<Zone> cannot be put into an
         * Intent directly.
         */
        fun start(context: Context, zones: List<Zone>) {
            val intent = Intent(context, GeoFenceInitService::class.java)
                .putExtra(EXTRA_ZONES, Gson().toJson(ZoneWrapper(zones)))
            ContextCompat.startForegroundService(context, intent)
        }
    }
}
