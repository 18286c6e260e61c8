/*
 * Turns a platform proximity alert into queued work. Each start reads the zone id and the entering
 * flag from the intent, queues a GeoFenceTriggerWorker with them and stops the service.
 */
package ru.jaltatec.tracker.main.location

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import ru.jaltatec.tracker.core.utils.NotificationUtils
import ru.jaltatec.tracker.core.workManager.GeoFenceTriggerWorker

/**
 * Started by a zone's proximity alert: has GeoFenceTriggerWorker report the crossing.
 */
class GeoFenceHandleService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // startForeground runs first on every start, before the intent is read.
        startForeground(
            NotificationUtils.geoFenceNotificationId,
            NotificationUtils(this).getGeoFenceHandleServiceNotification()
        )
        if (intent != null) {
            // When the extra is missing, false makes the crossing count as an exit.
            val entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, false)
            // The zone becomes -1 when the intent lacks the id extra.
            val data = workDataOf(
                GeoFenceTriggerWorker.KEY_ZONE to intent.getLongExtra(EXTRA_ZONE_ID, -1),
                GeoFenceTriggerWorker.KEY_TRANSITION to if (entering) "enter" else "exit"
            )
            WorkManager.getInstance(this)
                .enqueue(OneTimeWorkRequest.Builder(GeoFenceTriggerWorker::class.java).setInputData(data).build())
        }
        // stopSelf(startId) stops only if no newer start has arrived, so overlapping alerts are
        // each handled.
        stopSelf(startId)
        // After the system kills the service it is not restarted, and the alert's intent is not
        // redelivered.
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?) = null

    companion object {
        /**
         * Each zone uses its id, as an Int, for the request code. PendingIntents that differ only
         * in their extras count as the same one, so this keeps one intent per zone.
         * FLAG_UPDATE_CURRENT refreshes its extras, and FLAG_MUTABLE lets the platform add the
         * entering flag.
         */
        private const val EXTRA_ZONE_ID = "zoneId"

        /** The alert of one zone; the platform adds KEY_PROXIMITY_ENTERING when it fires. */
        fun pendingIntent(context: Context, zoneId: Long): PendingIntent = PendingIntent.getService(
            context,
            zoneId.toInt(),
            Intent(context, GeoFenceHandleService::class.java).putExtra(EXTRA_ZONE_ID, zoneId),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }
}
