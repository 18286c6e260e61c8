/*
 * Exercises location tracking under Robolectric: the service turns a simulated fix into a stored
 * location, the upload worker posts unsent locations to a mock server and applies the returned
 * settings and zones, and a zone change starts the geofence service. The tests use app, server,
 * answer and Storage from AppTest, so each test queues its server reply before the call that
 * sends.
 */
package ru.jaltatec.tracker

import android.location.LocationManager
import androidx.work.ListenableWorker.Result
import androidx.work.testing.TestWorkerBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.utils.NotificationUtils
import ru.jaltatec.tracker.core.workManager.SendCoordinatesWorker
import ru.jaltatec.tracker.main.location.GeoFenceInitService
import ru.jaltatec.tracker.main.location.TrackingService

class TrackingTest : AppTest() {
    private val here = location(55.75, 37.61, 1_000)

    private fun service() = Robolectric.buildService(TrackingService::class.java).create()

    /**
     * Passing the executor as a lambda that runs each task at once keeps the worker's work on the
     * calling thread.
     */
    private fun worker() = TestWorkerBuilder.from(app, SendCoordinatesWorker::class.java) { it.run() }.build()

    @Test
    fun collectedLocationIsStoredAndSent() {
        Storage.code = "DEMO-1"
        allowLocation()
        answer("""{"settings":{"interval":30000},"zones":$ZONES}""")
        val local = service().startCommand(0, 1).get().localRepository
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(here)
        // The upload happens after the simulated fix, so the test waits until the mock server has
        // counted one request before reading it.
        waitFor { server.requestCount == 1 }

        val request = server.takeRequest()
        assertEquals("/coordinates?code=DEMO-1", request.path)
        // The time written is the 1000 passed to location(), and the upload is a JSON array even
        // for one point.
        assertEquals("""[{"latitude":55.75,"longitude":37.61,"time":1000}]""", request.body.readUtf8())
        assertEquals(1, local.getLocations().size)
        assertTrue(local.getUnsentLocations().isEmpty())
        assertEquals(30_000L, Storage.interval)
        assertEquals(listOf(1L, 2L), local.getZones().map { it.id })
        // No zones were stored before, so the two new zones count as a change and geofence setup
        // starts.
        assertEquals(GeoFenceInitService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun unchangedZonesStartNothing() {
        val worker = worker()
        worker.locationLocalRepository.saveZones(zones)
        worker.locationLocalRepository.saveLocation(here)
        answer("""{"zones":$ZONES}""")

        assertEquals(Result.success(), worker.doWork())
        // The stored zones equal the reply's zones, so no service is started.
        assertNull(shadowOf(app).nextStartedService)
        // A reply without settings leaves the interval at 60000 ms.
        assertEquals(60_000L, Storage.interval)
    }

    @Test
    fun failedSendIsRetriedAndKeepsTheLocations() {
        val worker = worker()
        worker.locationLocalRepository.saveLocation(here)
        answer("""{"error":"down"}""", 500)

        // An HTTP 500 reply yields retry, and the location stays in the unsent list.
        assertEquals(Result.retry(), worker.doWork())
        assertEquals(1, worker.locationLocalRepository.getUnsentLocations().size)
    }

    @Test
    fun trackingWithoutPermissionTellsTheUser() {
        // allowLocation() is not called here, so the service posts the permission notification and
        // stops itself.
        val refused = service().startCommand(0, 1).get()
        assertNotNull(notification(NotificationUtils.locationPermissionNotificationId))
        assertTrue(shadowOf(refused).isStoppedBySelf)
    }
}
