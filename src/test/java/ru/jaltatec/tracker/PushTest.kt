/*
 * Checks push token handling. newToken runs MessagingService.onNewToken, which sends the token
 * when a code is stored and otherwise keeps it in Storage until registration enqueues the token
 * worker. The last test checks the notification channels created at start and the text and tap
 * target of the permission-denied alert.
 */
package ru.jaltatec.tracker

import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.utils.NotificationUtils
import ru.jaltatec.tracker.main.app.MessagingService
import ru.jaltatec.tracker.main.view.MainActivity

class PushTest : AppTest() {
    private fun newToken(token: String) =
        Robolectric.buildService(MessagingService::class.java).create().get().onNewToken(token)

    @Test
    fun tokenOfARegisteredPhoneReachesTheServer() {
        Storage.code = "DEMO-1"
        answer("{}")
        newToken("abc")
        assertEquals("/token?code=DEMO-1&token=abc", server.takeRequest().path)
    }

    @Test
    fun tokenWaitsForRegistration() {
        // With no code there is no request, but the token is kept.
        newToken("abc")
        assertEquals(0, server.requestCount)
        assertEquals("abc", Storage.token)

        answer("{}")
        // Started before the code is set, so the activity opens on code entry.
        val activity = Robolectric.setupActivity(MainActivity::class.java)
        Storage.code = "DEMO-1"
        // onRegistered enqueues the token worker, which the test WorkManager runs at once with the
        // stored code.
        activity.onRegistered(emptyList())
        assertEquals("/token?code=DEMO-1&token=abc", server.takeRequest().path)
    }

    @Test
    fun channelsExistFromTheStartAndAlertsOpenTheApp() {
        val manager = app.getSystemService(NotificationManager::class.java)!!
        assertEquals("Geofences", manager.getNotificationChannel(NotificationUtils.geoFenceChannelId).name)
        assertEquals("Tracking", manager.getNotificationChannel(NotificationUtils.trackingChannelId).name)

        // Posting the alert is enough to inspect it; tapping it opens MainActivity.
        NotificationUtils(app).showLocationPermissionDenied()
        val shown = notification(NotificationUtils.locationPermissionNotificationId)
        assertEquals("Location permission is denied: allow it to be tracked", shadowOf(shown).contentText)
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
    }
}
