/*
 * Builds the app's notifications and, on Android 8.0 and later, registers the two channels they
 * are posted on: a high-importance geo-fence channel and a low-importance tracking channel. The
 * constructor creates the channels, so an instance must exist before any notification built here
 * is posted on those versions. Ongoing service notifications are returned to callers, who show
 * them from foreground services. The three error notifications are posted here under fixed ids
 * from the companion. Every builder starts from one shared default whose sound, lights, vibration
 * and priority take effect only below Android 8.0, where channels do not exist.
 */
package ru.jaltatec.tracker.core.utils

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import ru.jaltatec.tracker.R
import ru.jaltatec.tracker.main.view.MainActivity

/**
 * Factory for all [Notification]
 */
class NotificationUtils(private val applicationContext: Context) {
    /**
     * The system stores each channel under its id, so changing an id creates a new channel and
     * leaves the old one with its settings. The notification ids are all different, so posting one
     * never replaces another, and none is 0, which startForeground rejects.
     */
    companion object {
        const val geoFenceChannelId = "ru.jaltatec.tracker.geoFenceChannel"
        const val trackingChannelId = "ru.jaltatec.tracker.trackingChannel"
        /**
         * Both channel ids, in the order init creates them.
         */
        val appChannels = listOf(geoFenceChannelId, trackingChannelId)
        private const val prefix = "ru.jaltatec.tracker"
        const val geoFenceNotificationId = 2
        const val trackingNotificationId = 3
        const val locationPermissionNotificationId = 4
        const val trackingControlNotificationId = 5
        const val activityControlNotificationId = 6
        const val activityRecognitionPermissionNotificationId = 7
        const val locationCollectNotAvailableNotificationId = 8
    }

    /**
     * Looked up from the context on every access rather than stored.
     */
    private val notificationManager: NotificationManager
        get() = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Channels must exist before anything is posted to them on API 26+. Re-creating a channel with
     * an existing id does not duplicate it, so running this for every instance is harmless.
     */
    init {
        notificationManager.run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createGeoFenceNotificationChannel(this)
                createTrackingNotificationChannel(this)
            }
        }
    }

    /**
     * NewApi is suppressed because the only caller, init, runs this behind the API 26 check.
     */
    @SuppressLint("NewApi")
    private fun createGeoFenceNotificationChannel(manager: NotificationManager): NotificationChannel {
        val channelName = applicationContext.getString(R.string.geo_fences_service)
        val channelDescr = applicationContext.getString(R.string.geo_fences_service_descr)
        // IMPORTANCE_HIGH makes this the channel for alerts that need attention, in contrast to
        // the low-importance tracking channel.
        val notificationChannel = NotificationChannel(
            geoFenceChannelId,
            channelName,
            NotificationManager.IMPORTANCE_HIGH
        )
        notificationChannel.run {
            // The channel is silent. On API 26+ the channel's settings replace the builder's, so
            // the default builder's sound is ignored here.
            setSound(null, null)
            description = channelDescr
            enableLights(true)
            lightColor = Color.RED
            enableVibration(true)
            // The pattern reads as wait 0 ms, vibrate 100 ms, pause 50 ms, vibrate 200 ms.
            vibrationPattern = longArrayOf(0, 100, 50, 200)
            // Full content is shown on the lock screen.
            lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        }
        manager.createNotificationChannel(notificationChannel)
        return notificationChannel
    }

    @SuppressLint("NewApi")
    private fun createTrackingNotificationChannel(manager: NotificationManager): NotificationChannel {
        val channelName = applicationContext.getString(R.string.tracking_service)
        val channelDescr = applicationContext.getString(R.string.tracking_service_descr)
        // IMPORTANCE_LOW shows notifications without sound or interruption, which suits a
        // notification that stays up while tracking runs.
        val notificationChannel = NotificationChannel(
            trackingChannelId,
            channelName,
            NotificationManager.IMPORTANCE_LOW
        )
        notificationChannel.run {
            setSound(null, null)
            description = channelDescr
            // With lights disabled, the red colour set next has no visible effect.
            enableLights(false)
            lightColor = Color.RED
            enableVibration(false)
        }
        manager.createNotificationChannel(notificationChannel)
        return notificationChannel
    }

    /**
     * Return default [NotificationCompat.Builder] for [channelId]
     */
    private fun getDefaultNotificationBuilder(context: Context, channelId: String): NotificationCompat.Builder {
        // The sound, lights and vibration set here apply only before API 26; from then on the
        // channel's own settings replace them. Auto-cancel applies on every version and removes
        // the notification when it is tapped.
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val lightColor = Color.RED
        // The LED is on for 5000 ms, then off for 5000 ms.
        val lightInterval = 5000
        // The vibration pattern 1000, 1000 means wait one second, then vibrate for one second.
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher_foreground)
            .setAutoCancel(true)
            .setSound(soundUri)
            .setLights(lightColor, lightInterval, lightInterval)
            .setVibrate(longArrayOf(1000, 1000))
    }

    /**
     * Ongoing notification for a foreground service. It is only built, not posted, so the caller
     * picks the id when starting the service.
     */
    fun getGeoFenceServiceNotification(): Notification {
        return getDefaultNotificationBuilder(applicationContext, geoFenceChannelId)
            .run {
                setContentTitle(applicationContext.getString(R.string.app_name))
                setContentText(applicationContext.getString(R.string.geo_fences_service))
                setCategory(Notification.CATEGORY_SERVICE)
                // Ongoing keeps the user from swiping it away while the service runs.
                setOngoing(true)
                build()
            }
    }

    /**
     * Same shape as the geo-fence service notification, but on the low-importance tracking
     * channel.
     */
    fun getTrackingServiceNotification(): Notification {
        return getDefaultNotificationBuilder(applicationContext, trackingChannelId)
            .run {
                setContentTitle(applicationContext.getString(R.string.app_name))
                setContentText(applicationContext.getString(R.string.find_you_location))
                setCategory(Notification.CATEGORY_SERVICE)
                setOngoing(true)
                build()
            }
    }

    /**
     * Also on the tracking channel, and differs from the tracking notification only in its text.
     */
    fun getWakeUpTrackingServiceNotification(): Notification {
        return getDefaultNotificationBuilder(applicationContext, trackingChannelId)
            .run {
                setContentTitle(applicationContext.getString(R.string.app_name))
                setContentText(applicationContext.getString(R.string.user_activity_control))
                setCategory(Notification.CATEGORY_SERVICE)
                setOngoing(true)
                build()
            }
    }

    /**
     * Content, channel and flags match getGeoFenceServiceNotification exactly.
     */
    fun getGeoFenceHandleServiceNotification(): Notification {
        return getDefaultNotificationBuilder(applicationContext, geoFenceChannelId)
            .run {
                setContentTitle(applicationContext.getString(R.string.app_name))
                setContentText(applicationContext.getString(R.string.geo_fences_service))
                setCategory(Notification.CATEGORY_SERVICE)
                setOngoing(true)
                build()
            }
    }

    /**
     * Tapping opens MainActivity. SINGLE_TOP makes an instance already at the top of its task
     * receive the intent instead of being stacked again.
     */
    private fun getLocationPermissionDeniedNotification(): Notification {
        val intent = Intent(applicationContext, MainActivity::class.java)

        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // FLAG_IMMUTABLE exists only from API 23, so older versions fall back to
        // FLAG_UPDATE_CURRENT. API 31 and later require a mutability flag.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        // Not ongoing, so together with auto-cancel it disappears after a tap.
        return getDefaultNotificationBuilder(applicationContext, geoFenceChannelId)
            .run {
                setContentTitle(applicationContext.getString(R.string.geo_fences_service))
                setContentText(applicationContext.getString(R.string.location_permission_denied))
                setCategory(Notification.CATEGORY_SERVICE)
                setContentIntent(pendingIntent)
                // PRIORITY_MAX affects only pre-26 devices; on newer ones the geo-fence channel's
                // high importance applies.
                setPriority(Notification.PRIORITY_MAX)
                build()
            }
    }

    /**
     * Built like the location-permission notification but with the tracking title. It still goes
     * to the geo-fence channel, so it gets that channel's high importance on API 26+.
     */
    private fun getActivityRecognitionPermissionDeniedNotification(): Notification {
        val intent = Intent(applicationContext, MainActivity::class.java)

        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        return getDefaultNotificationBuilder(applicationContext, geoFenceChannelId)
            .run {
                setContentTitle(applicationContext.getString(R.string.tracking_service))
                setContentText(applicationContext.getString(R.string.activity_recognition_permission_denied))
                setCategory(Notification.CATEGORY_SERVICE)
                setContentIntent(pendingIntent)
                setPriority(Notification.PRIORITY_HIGH)
                build()
            }
    }

    /**
     * Because the id is fixed, a repeat call replaces the notification already shown instead of
     * adding another.
     */
    fun showLocationPermissionDenied() {
        notificationManager.notify(locationPermissionNotificationId, getLocationPermissionDeniedNotification())
    }

    /**
     * Has its own id, so it can be shown alongside the location-permission notification.
     */
    fun showActivityRecognitionPermissionDenied() {
        notificationManager.notify(
            activityRecognitionPermissionNotificationId,
            getActivityRecognitionPermissionDeniedNotification()
        )
    }

    /**
     * Ongoing notification returned for a service to show while activity recognition starts. It
     * uses the geo-fence channel.
     */
    fun getInitActivityRecognitionServiceNotification(): Notification {
        return getDefaultNotificationBuilder(applicationContext, geoFenceChannelId)
            .run {
                setContentTitle(applicationContext.getString(R.string.app_name))
                setContentText(applicationContext.getString(R.string.init_activity_recognition_service))
                setCategory(Notification.CATEGORY_SERVICE)
                setOngoing(true)
                build()
            }
    }

    /**
     * Posted under its own id, so calling this again updates the same entry.
     */
    fun showLocationCollectError() {
        notificationManager.notify(locationCollectNotAvailableNotificationId, getLocationCollectUnavailableNotification())
    }

    /**
     * Unlike the permission notifications, this goes to the tracking channel, so on API 26+ it
     * arrives without sound despite PRIORITY_HIGH.
     */
    private fun getLocationCollectUnavailableNotification(): Notification {
        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // All three PendingIntents here share request code 0 and an identical intent, so the
        // system treats them as one PendingIntent.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
        return getDefaultNotificationBuilder(applicationContext, trackingChannelId)
            .run {
                setContentTitle(applicationContext.getString(R.string.app_name))
                setContentText(applicationContext.getString(R.string.cant_start_location_service))
                setCategory(Notification.CATEGORY_SERVICE)
                setContentIntent(pendingIntent)
                setPriority(Notification.PRIORITY_HIGH)
                build()
            }
    }
}
