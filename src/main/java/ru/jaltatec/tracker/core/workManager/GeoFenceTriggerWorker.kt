/*
 * Sends one zone crossing to the server from WorkManager, blocking its background thread until the
 * call ends.
 */
package ru.jaltatec.tracker.core.workManager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import javax.inject.Inject
import ru.jaltatec.tracker.core.di.module.LocationModule
import ru.jaltatec.tracker.main.app.TrackerApp
import ru.jaltatec.tracker.main.location.repository.LocationRemoteRepository

/**
 * Reports a zone crossing: input [KEY_ZONE] and [KEY_TRANSITION] ("enter" or "exit").
 */
class GeoFenceTriggerWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    @Inject
    lateinit var locationRemoteRepository: LocationRemoteRepository

    init {
        // Fields are injected in init, before WorkManager calls doWork, and each worker builds its
        // own location graph for that.
        TrackerApp.getInstance().appComponent.initLocationComponent(LocationModule()).inject(this)
    }

    /**
     * Any failure, whether a network error or an error status, returns retry, so WorkManager runs
     * the work again later with backoff.
     */
    override fun doWork(): Result = try {
        // A request without a zone in its input data sends -1.
        locationRemoteRepository.sendGeoFenceTrigger(inputData.getLong(KEY_ZONE, -1), inputData.getString(KEY_TRANSITION)!!)
            .blockingGet()
        Result.success()
    } catch (e: Exception) {
        Result.retry()
    }

    companion object {
        const val KEY_ZONE = "zone"
        const val KEY_TRANSITION = "transition"
    }
}
