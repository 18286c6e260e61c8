/*
 * Gives each test the running application rebuilt on a fresh DaggerAppComponent whose network
 * module points at the MockWebServer. It adds helpers to queue responses, grant location, read
 * notifications, build locations and poll the main looper. startApp must run before any activity,
 * service or fragment is built, since each injects from app.appComponent when created.
 */
package ru.jaltatec.tracker

import android.Manifest
import android.app.NotificationManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.gson.Gson
import androidx.work.testing.WorkManagerTestInitHelper
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.jaltatec.tracker.core.di.component.DaggerAppComponent
import ru.jaltatec.tracker.core.network.data.Zone
import ru.jaltatec.tracker.core.di.module.DatabaseModule
import ru.jaltatec.tracker.core.di.module.NetworkModule
import ru.jaltatec.tracker.core.di.module.SystemModule
import ru.jaltatec.tracker.main.app.TrackerApp

/**
 * The app as it starts, its graph pointed at a MockWebServer, and WorkManager running work at once.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * A new server for each test instance; stopServer shuts it down after each test.
     */
    val server = MockWebServer()
    lateinit var app: TrackerApp

    @Before
    fun startApp() {
        app = RuntimeEnvironment.getApplication() as TrackerApp
        // Replaces the component the application built, so objects injected before this line keep
        // the old graph.
        app.appComponent = DaggerAppComponent.builder()
            .networkModule(NetworkModule(server.url("/").toString()))
            .databaseModule(DatabaseModule(app))
            .systemModule(SystemModule(app))
            .build()
        // The test WorkManager runs enqueued work synchronously, so PushTest can read the token
        // request right after onRegistered.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
    }

    @After
    fun stopServer() = server.shutdown()

    /**
     * Responses are served in the order they were queued, one per request.
     */
    fun answer(body: String, status: Int = 200) = server.enqueue(MockResponse().setResponseCode(status).setBody(body))

    /**
     * Grants only fine location.
     */
    fun allowLocation() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Null when no notification with that id is showing.
     */
    fun notification(id: Int) = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id)

    /** Runs the main looper until [done], as Rx and Play services answer from other threads. */
    fun waitFor(done: () -> Boolean) {
        // At most 300 rounds of 10 ms, about three seconds plus idle time, before failing.
        repeat(300) {
            // Runs tasks posted to the main thread, such as results delivered through
            // observeOn(mainThread).
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    fun location(latitude: Double, longitude: Double, time: Long) = Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        it.time = time
    }

    /**
     * Parsed anew from ZONES on each access, so tests compare zones by equality.
     */
    val zones: List<Zone> get() = Gson().fromJson(ZONES, Array<Zone>::class.java).toList()

    companion object {
        // Two zones with ids 1 and 2, which GeoFenceTest uses as alert request codes.
        const val ZONES = """[{"id":1,"name":"Home","image":"home","latitude":55.75,"longitude":37.61,"radius":150.0},
            {"id":2,"name":"Park","image":"green","latitude":55.73,"longitude":37.60,"radius":300.0}]"""
    }
}
