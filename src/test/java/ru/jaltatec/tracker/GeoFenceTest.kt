/*
 * Covers the geofence path from arming to the server report. arm starts GeoFenceInitService and
 * then runs the recorded start by hand, because Robolectric only records started services. alert
 * looks up the pending intent armed for a zone. The tests check arming with permission, the
 * notification shown without permission, and a retry after a failed report.
 */
package ru.jaltatec.tracker

import android.app.PendingIntent
import android.content.Intent
import android.location.LocationManager
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestWorkerBuilder
import androidx.work.workDataOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.utils.NotificationUtils
import ru.jaltatec.tracker.core.workManager.GeoFenceTriggerWorker
import ru.jaltatec.tracker.main.location.GeoFenceHandleService
import ru.jaltatec.tracker.main.location.GeoFenceInitService

class GeoFenceTest : AppTest() {
    /** Runs GeoFenceInitService as the app starts it. */
    private fun arm() {
        GeoFenceInitService.start(app, zones)
        // nextStartedService removes the intent recorded by start, so each arm consumes one
        // recorded start.
        Robolectric.buildService(GeoFenceInitService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating an intent, so null means that zone was not
     * armed; the zone id serves as the request code.
     */
    private fun alert(zone: Long): PendingIntent? = PendingIntent.getService(
        app, zone.toInt(), Intent(app, GeoFenceHandleService::class.java), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
    )

    @Test
    fun eachZoneIsArmedAndItsCrossingsReachTheServer() {
        Storage.code = "DEMO-1"
        allowLocation()
        arm()
        assertNotNull(alert(1))
        // Enter and then exit, with one queued answer for each report.
        for (entering in listOf(true, false)) {
            answer("{}")
            // Sending the alert records a start of GeoFenceHandleService, which the next line
            // runs.
            alert(2)!!.send(app, 0, Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering))
            Robolectric.buildService(GeoFenceHandleService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        }
        // Requests arrive in order, so the first one is the enter report.
        assertEquals("/geofence?code=DEMO-1&zone=2&transition=enter", server.takeRequest().path)
        assertEquals("/geofence?code=DEMO-1&zone=2&transition=exit", server.takeRequest().path)
    }

    @Test
    fun withoutPermissionNothingIsArmed() {
        arm()
        // Without location permission nothing is armed, and the user is notified instead.
        assertNull(alert(1))
        assertNotNull(notification(NotificationUtils.locationPermissionNotificationId))
    }

    @Test
    fun failedReportIsRetried() {
        answer("""{"error":"down"}""", 500)
        // Runs the worker inline on the calling thread with one zone and one transition.
        val worker = TestWorkerBuilder.from(app, GeoFenceTriggerWorker::class.java) { it.run() }
            .setInputData(workDataOf(GeoFenceTriggerWorker.KEY_ZONE to 1L, GeoFenceTriggerWorker.KEY_TRANSITION to "enter"))
            .build()
        // A 500 answer makes the worker ask for a retry.
        assertEquals(Result.retry(), worker.doWork())
    }
}
