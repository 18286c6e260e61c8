/*
 * Posts the stored push token to the server through MainRemoteRepository, run by WorkManager after
 * MessagingService receives a new token.
 */
package ru.jaltatec.tracker.core.workManager

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import javax.inject.Inject
import ru.jaltatec.tracker.core.Storage
import ru.jaltatec.tracker.main.app.TrackerApp
import ru.jaltatec.tracker.main.repository.MainRemoteRepository

/**
 * Sends the push token once the phone is registered; MainActivity queues it again after registration.
 */
class SendDeviceTokenWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    @Inject
    lateinit var repository: MainRemoteRepository

    init {
        TrackerApp.getInstance().appComponent.inject(this)
    }

    override fun doWork(): Result {
        val token = Storage.token
        // Without a code or a token there is nothing to send, so the work ends as success and does
        // not retry. It has to be queued again to run later.
        if (Storage.code == null || token == null) return Result.success()
        return try {
            // Any failure returns retry, so WorkManager reschedules the send.
            repository.sendDeviceToken(token).blockingGet()
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
