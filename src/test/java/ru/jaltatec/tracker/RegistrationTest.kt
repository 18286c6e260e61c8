/*
 * Drives registration through MainActivity against the mock server: a typed code, a deep link, and
 * the error cases. screen returns the fragment in the container, and register types a code and
 * clicks Register. Each successful case waits until the location screen replaces the welcome
 * fragment.
 */
package ru.jaltatec.tracker

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.db.AppDB
import ru.jaltatec.tracker.main.location.GeoFenceInitService
import ru.jaltatec.tracker.main.location.TrackingService
import ru.jaltatec.tracker.main.view.LocationFragment
import ru.jaltatec.tracker.main.view.MainActivity

class RegistrationTest : AppTest() {
    private fun MainActivity.screen() = fragmentManager.findFragmentById(R.id.container)

    private fun MainActivity.register(code: String) {
        findViewById<EditText>(R.id.code)!!.setText(code)
        findViewById<View>(R.id.register)!!.performClick()
    }

    @Test
    fun typedCodeIsRegisteredAndTheLocationScreenShown() {
        answer("""{"zones":$ZONES}""")
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        activity.register("DEMO-1")
        // Registration is asynchronous, so the test polls until the location screen appears.
        waitFor { activity.screen() is LocationFragment }

        assertEquals("/register?code=DEMO-1", server.takeRequest().path)
        assertEquals("DEMO-1", Storage.code)
        assertEquals(listOf("Home", "Park"), AppDB(app).getZones().map { it.name })
        // Location was not granted, so onRegistered asked for permissions, fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun deepLinkRegistersItsCodeAndStartsTracking() {
        // Granted up front, so onRegistered starts tracking without asking.
        allowLocation()
        answer("""{"zones":$ZONES}""")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("tracker://activate?code=DEMO-2"))
        val activity = Robolectric.buildActivity(MainActivity::class.java, link).setup().get()
        waitFor { activity.screen() is LocationFragment }

        assertEquals("/register?code=DEMO-2", server.takeRequest().path)
        assertEquals("DEMO-2", Storage.code)
        // startTracking starts the tracking service first and the geofence service second.
        assertEquals(TrackingService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(GeoFenceInitService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun unknownOrEmptyCodeShowsAnErrorAndStoresNothing() {
        // The error text in this body is what the field is expected to show.
        answer("""{"error":"Unknown code: NOPE"}""", 404)
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        val error = activity.findViewById<TextView>(R.id.error)!!
        activity.register("NOPE")
        // The server error arrives asynchronously, so the field is polled.
        waitFor { error.text.isNotEmpty() }
        assertEquals("Unknown code: NOPE", error.text.toString())

        // A blank code is refused synchronously, so no wait is needed.
        activity.register("  ")
        assertEquals("Enter the registration code", error.text.toString())
        // Only the NOPE request reached the server.
        assertEquals(1, server.requestCount)
        // Neither failure stored a code or any zones.
        assertNull(Storage.code)
        assertTrue(AppDB(app).getZones().isEmpty())
    }
}
