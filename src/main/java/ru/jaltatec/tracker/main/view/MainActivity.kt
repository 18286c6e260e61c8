/*
 * Picks the first screen and carries the user from registration to tracking. onCreate injects the
 * graph, then shows one fragment in the container through show, and the welcome fragments call
 * onRegistered when the server accepts a code. onRegistered keeps the zones in a field that
 * startTracking reads. startTracking runs either at once, when fine location is already granted,
 * or later from onRequestPermissionsResult, so the zones must be set before either path runs. The
 * token worker and the location screen follow without waiting for the permission answer.
 */
package ru.jaltatec.tracker.main.view

import android.Manifest
import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import javax.inject.Inject
import ru.jaltatec.tracker.R
import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.core.network.data.Zone
import ru.jaltatec.tracker.core.workManager.SendDeviceTokenWorker
import ru.jaltatec.tracker.main.app.TrackerApp
import ru.jaltatec.tracker.main.location.GeoFenceInitService
import ru.jaltatec.tracker.main.location.TrackingService
import ru.jaltatec.tracker.main.repository.MainRemoteRepository
import ru.jaltatec.tracker.main.welcome.DeeplinkActivationFragment
import ru.jaltatec.tracker.main.welcome.EnterCodeFragment

/**
 * Shows the deep link's registration, the code entry before registration, else the location screen.
 */
class MainActivity : Activity() {
    /**
     * Set by the inject call in onCreate, so it cannot be read before that call.
     */
    @Inject
    lateinit var mainRemoteRepository: MainRemoteRepository

    /**
     * Empty until onRegistered stores the server's zones; startTracking hands whatever it holds to
     * GeoFenceInitService.
     */
    private var zones: List<Zone> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TrackerApp.getInstance().appComponent.inject(this)
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores the current fragment itself, so a fragment
        // is picked only on a fresh start.
        if (savedInstanceState == null) {
            val deeplinkCode = intent.data?.getQueryParameter("code")
            show(
                when {
                    // The deep link wins even when a code is already stored, so opening a link
                    // registers again.
                    deeplinkCode != null -> DeeplinkActivationFragment.newInstance(deeplinkCode)
                    Storage.code == null -> EnterCodeFragment()
                    else -> LocationFragment()
                }
            )
        }
    }

    /**
     * Replaces whatever is in the container; only with addToBackStack does Back return to the
     * previous fragment.
     */
    fun show(fragment: Fragment, addToBackStack: Boolean = false) {
        val transaction = fragmentManager.beginTransaction().replace(R.id.container, fragment)
        if (addToBackStack) transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * After registration: tracking and geofences once location is allowed, the push token, the location screen.
     */
    fun onRegistered(zones: List<Zone>) {
        // Stored before branching because the permission callback starts tracking later from this
        // field.
        this.zones = zones
        // Only fine location decides; coarse location and notifications are requested but not
        // checked here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startTracking()
        } else {
            val permissions = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS
            )
            ActivityCompat.requestPermissions(this, permissions, 0)
        }
        // Enqueued on every registration whatever the permission outcome; PushTest shows that a
        // token held back before registration is sent through this worker.
        WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(SendDeviceTokenWorker::class.java))
        show(LocationFragment())
    }

    /** The services check the permission themselves and tell the user when it is denied. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Runs for any request code and any result, grants and denials alike.
        startTracking()
    }

    private fun startTracking() {
        // Started as a foreground service, so TrackingService must promote itself to the
        // foreground soon after starting; RegistrationTest expects it to start before
        // GeoFenceInitService.
        ContextCompat.startForegroundService(this, Intent(this, TrackingService::class.java))
        GeoFenceInitService.start(this, zones)
    }
}
